/*
 * Bottom panel for adjusting four beauty levels and storing them in the host activity's shared
 * preferences. Picking a radio button loads that setting's stored value into one of two seek bars
 * and records its preference key in beautyKey. Releasing either bar saves the progress under that
 * key and posts a MsgEvent with the value and key on the default EventBus. The host is chosen in
 * onAttach from the sourceTag argument, which runs before onCreateView and initView, so every
 * listener can rely on sourceTag and the matching activity field. The ok and cancel icons are the
 * only way out, and each one hands control back to the host activity.
 */
package com.smart.woome.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.smart.woome.R;
import com.smart.woome.activity.BeautyActivity;
import com.smart.woome.activity.VideoActivity;
import com.smart.woome.event.MsgEvent;
import com.smart.woome.utils.LogUtils;
import com.smart.woome.utils.SharedPrefsUtil;
import com.smart.woome.view.IndicatorSeekBar;

import org.greenrobot.eventbus.EventBus;

public class BeautyFragment extends DialogFragment implements View.OnClickListener {

    private RadioGroup beautyGroup;
    private IndicatorSeekBar seekBar1;
    private IndicatorSeekBar seekBar2;
    private LinearLayout seek1Layout;
    private LinearLayout seek2Layout;
    private TextView indicator1Text;
    private TextView indicator2Text;
    /**
     * "beautyActivity" selects BeautyActivity; any other value selects VideoActivity in every
     * branch of this class.
     */
    private String sourceTag;
    /**
     * Set only by the radio listener, so both seek bars save and post under whichever setting was
     * chosen last.
     */
    private String beautyKey;

    /**
     * Only one of these two fields is assigned, depending on sourceTag; the other stays null.
     */
    private BeautyActivity beautyActivity;
    private VideoActivity videoActivity;

    /**
     * The framework re-creates fragments through this no-argument constructor and then restores
     * the saved arguments, which is where sourceTag is read from.
     */
    public BeautyFragment() {
    }

    /**
     * sourceTag must not be null, because every host check calls equals on it. It is kept in the
     * arguments, so the panel that the system re-creates binds to the same host.
     */
    public BeautyFragment(String sourceTag) {
        super();
        Bundle args = new Bundle();
        args.putString("sourceTag", sourceTag);
        setArguments(args);
    }

    private void initView(View view) {
        ImageView cancel = view.findViewById(R.id.iv_cancel);
        ImageView ok = view.findViewById(R.id.iv_ok);
        beautyGroup = view.findViewById(R.id.rg_beauty);
        seekBar1 = view.findViewById(R.id.seekbar1);
        seekBar2 = view.findViewById(R.id.seekbar2);
        seek1Layout = view.findViewById(R.id.ll_seek1);
        seek2Layout = view.findViewById(R.id.ll_seek2);
        indicator1Text = view.findViewById(R.id.tv_indicator1);
        indicator2Text = view.findViewById(R.id.tv_indicator2);
        ok.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // SRC_ATOP keeps each drawable's shape and alpha but paints it in the theme color, so the
        // thumb and the track take the app color.
        seekBar1.getThumb().setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
        seekBar1.getProgressDrawable().setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP);

        seekBar2.getThumb().setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP);
        seekBar2.getProgressDrawable().setColorFilter(getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_ATOP);

        // Choice goes by child position, not id: positions 0, 1 and 2 drive seekBar2 with keys
        // beauty2, beauty3 and beauty4 (default 50), and position 3 drives seekBar1 with key
        // beauty1 (default 1). For example, checking the third child reads beauty4 into seekBar2
        // and shows only its row. INVISIBLE keeps the hidden row's space, so the panel height does
        // not change. An index of -1 matches no branch.
        beautyGroup.setOnCheckedChangeListener((group, checkedId) -> {
            View radioButton = group.findViewById(checkedId);
            int index = group.indexOfChild(radioButton);
            if (index == 0) {
                if(sourceTag.equals("beautyActivity")) {
                    int value = SharedPrefsUtil.getValue(beautyActivity, "beauty2", 50);
                    seekBar2.setProgress(value);
                }else {
                    int value = SharedPrefsUtil.getValue(videoActivity, "beauty2", 50);
                    seekBar2.setProgress(value);
                }
                beautyKey = "beauty2";
                seek1Layout.setVisibility(View.INVISIBLE);
                seek2Layout.setVisibility(View.VISIBLE);
            } else if (index == 1) {
                if(sourceTag.equals("beautyActivity")) {
                    int value = SharedPrefsUtil.getValue(beautyActivity, "beauty3", 50);
                    seekBar2.setProgress(value);
                }else {
                    int value = SharedPrefsUtil.getValue(videoActivity, "beauty3", 50);
                    seekBar2.setProgress(value);
                }
                beautyKey = "beauty3";
                seek1Layout.setVisibility(View.INVISIBLE);
                seek2Layout.setVisibility(View.VISIBLE);
            } else if (index == 2) {
                if(sourceTag.equals("beautyActivity")) {
                    int value = SharedPrefsUtil.getValue(beautyActivity, "beauty4", 50);
                    seekBar2.setProgress(value);
                }else {
                    int value = SharedPrefsUtil.getValue(videoActivity, "beauty4", 50);
                    seekBar2.setProgress(value);
                }
                beautyKey = "beauty4";
                seek1Layout.setVisibility(View.INVISIBLE);
                seek2Layout.setVisibility(View.VISIBLE);
            } else if (index == 3) {
                if(sourceTag.equals("beautyActivity")) {
                    int value = SharedPrefsUtil.getValue(beautyActivity, "beauty1", 1);
                    seekBar1.setProgress(value);
                }else {
                    int value = SharedPrefsUtil.getValue(videoActivity, "beauty1", 1);
                    seekBar1.setProgress(value);
                }
                beautyKey = "beauty1";
                seek1Layout.setVisibility(View.VISIBLE);
                seek2Layout.setVisibility(View.INVISIBLE);
            }
        });

        // The same params object is changed on every update; the indicator's left margin follows
        // the float offset that IndicatorSeekBar supplies, truncated to whole pixels, so the
        // number tracks the thumb.
        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) indicator1Text.getLayoutParams();
        seekBar1.setOnSeekBarChangeListener(new IndicatorSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {
                String indicator1 = "" + progress;
                indicator1Text.setText(indicator1);
                lp1.leftMargin = (int) progressFloat;
                indicator1Text.setLayoutParams(lp1);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Saving and posting happen once when the drag ends, not on each progress step, so
                // a single drag causes only one preference write and one event.
                int progress = seekBar.getProgress();
                Log.d("seekBar", "" + progress);
                if(sourceTag.equals("beautyActivity")) {
                    SharedPrefsUtil.putValue(beautyActivity, beautyKey, progress);
                }else {
                    SharedPrefsUtil.putValue(videoActivity, beautyKey, progress);
                }
                // The event carries the progress as text plus the preference key, so receivers can
                // tell which setting changed.
                EventBus.getDefault().post(new MsgEvent("" + progress, beautyKey));
            }
        });
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) indicator2Text.getLayoutParams();
        seekBar2.setOnSeekBarChangeListener(new IndicatorSeekBar.OnIndicatorSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, float progressFloat) {
                String indicator2 = "" + progress;
                indicator2Text.setText(indicator2);
                lp2.leftMargin = (int) progressFloat;
                indicator2Text.setLayoutParams(lp2);

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seek) {
                // Same save-and-post path as seekBar1, using the shared beautyKey.
                int progress = seek.getProgress();
                Log.d("seekBar", "" + progress);
                if(sourceTag.equals("beautyActivity")) {
                    SharedPrefsUtil.putValue(beautyActivity, beautyKey, progress);
                }else {
                    SharedPrefsUtil.putValue(videoActivity, beautyKey, progress);
                }
                EventBus.getDefault().post(new MsgEvent("" + progress, beautyKey));
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reading the tag here, before onCreateView, makes sourceTag and the host field ready
        // before initView registers listeners that use them.
        sourceTag = getArguments().getString("sourceTag");
        LogUtils.d("tag", sourceTag);
        if(sourceTag.equals("beautyActivity")) {
            // Each cast throws ClassCastException if the host activity does not match the tag.
            beautyActivity = (BeautyActivity) getActivity();
        }else {
            videoActivity = (VideoActivity) getActivity();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_ok:
                // For BeautyActivity, ok shows a confirmation built on the activity rather than on
                // this fragment, so it can still appear after dismiss(); the screen closes only
                // when that confirmation goes away. VideoActivity just gets its controls back.
                dismiss();
                if(sourceTag.equals("beautyActivity")) {
                    showSaveDialog();
                }else {
                    videoActivity.showControls();
                }
                break;
            case R.id.iv_cancel:
                if(sourceTag.equals("beautyActivity")) {
                    // Cancel closes the BeautyActivity screen at once, without the confirmation;
                    // values already saved on release stay stored.
                    beautyActivity.closeScreen();
                }else {
                    videoActivity.showControls();
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.layout_beauty, container, false);
        // Back presses and outside taps do not close the panel, so only the two icons can leave
        // it.
        setCancelable(false);
        initView(rootView);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog window exists by onStart; it is pinned to the bottom at full width and
        // content height, with no dimming and a transparent background so only the layout's own
        // drawing shows.
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕信息
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0f;
        window.setAttributes(params);

    }

    /**
     * Writes nothing itself, because each value was stored when its bar was released; it only
     * confirms and then closes the screen. The window size is applied after show(): on a 1080×1920
     * display the dialog is 864 px wide and 576 px high.
     */
    private void showSaveDialog() {
        View customizeDialogView = View.inflate(beautyActivity, R.layout.dialog_layout, null);
        TextView message = customizeDialogView.findViewById(R.id.message);
        Button ensure = customizeDialogView.findViewById(R.id.dialog_ensure);
        Button cancel = customizeDialogView.findViewById(R.id.dialog_cancel);
        message.setText("Save success");
        ensure.setText("Ok");
        cancel.setVisibility(View.GONE);
        final AlertDialog dialog = new AlertDialog.Builder(beautyActivity).create();
        dialog.setView(customizeDialogView);
        dialog.show();
        Display display = beautyActivity.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.height = (int) (display.getHeight() * 0.3);
        params.width = (int) (display.getWidth() * 0.8);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ensure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Within this class showSaveDialog is only reached for the BeautyActivity host, so
                // this tag check always passes here.
                dialog.dismiss();
                if(sourceTag.equals("beautyActivity")) {
                    beautyActivity.closeScreen();
                }
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Closing the dialog with back also calls closeScreen(), the same as Ok. The cancel button is
        // hidden, so these are the only two ways out.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(sourceTag.equals("beautyActivity")) {
                    beautyActivity.closeScreen();
                }
            }
        });
    }
}
