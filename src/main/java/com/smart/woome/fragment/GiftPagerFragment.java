/*
 * Shows one page of gifts in a three-column grid, at most six as GiftsFragment's pager slices
 * them, and reports each tap on the bus. newInstance packs the gift list and a type string into
 * the arguments. onCreate reads them back and picks the host activity by type, and onCreateView
 * builds the grid with that activity as context. A tap updates the local selection and the adapter
 * highlight, then posts a "chooseGift" DataEvent carrying the tapped gift.
 */
package com.smart.woome.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.smart.woome.R;
import com.smart.woome.activity.AnchorInformationActivity;
import com.smart.woome.activity.PlayVideoActivity;
import com.smart.woome.activity.VideoActivity;
import com.smart.woome.adapter.GiftAdapter;
import com.smart.woome.adapter.OnRecItemClickListener;
import com.smart.woome.data.GiftData;
import com.smart.woome.event.DataEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 礼物ViewPager的子Fragment
 */
public class GiftPagerFragment extends Fragment {

    private View rootView;
    private RecyclerView recyclerView;
    private ArrayList<GiftData.DataBean> gifts;
    private Activity activity;
    private VideoActivity videoActivity;
    private PlayVideoActivity playVideoActivity;
    private AnchorInformationActivity anchorInformationActivity;
    /**
     * One of "videoActivity", "playVideo" or "anchorInfo". Any other value leaves activity null.
     */
    private String type;
    private String selectedGiftId;
    private GiftData.DataBean selectedGift;

    /**
     * The first gift is the default selection, so the page's list must hold at least one gift. The
     * tap handler keeps the adapter's highlighted position in step with selectedGift.
     */
    private void initRecycler() {
        //设置布局管理器
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_gift);
        GridLayoutManager manager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(manager);

        //设置适配器
        final GiftAdapter adapter = new GiftAdapter(activity, gifts);
        recyclerView.setAdapter(adapter);

        //默认选中第一个
        selectedGift = gifts.get(0);

        //点击事件
        adapter.setOnRecItemClickListener(new OnRecItemClickListener() {
            @Override
            public void onItemClick(View v, int position, Object data) {
                // The whole adapter is redrawn so both the previously and the newly highlighted
                // cells update.
                selectedGift = (GiftData.DataBean) data;
                selectedGiftId = selectedGift.getGiftId();
                adapter.setSelectPosition(position);
                adapter.notifyDataSetChanged();

                //选中的gift实体类
                EventBus.getDefault().post(new DataEvent(data, "chooseGift"));
            }
        });
    }

    /**
     * The list and type are stored in the arguments and read back in onCreate.
     */
    public static GiftPagerFragment newInstance(ArrayList<GiftData.DataBean> data, String type) {
        GiftPagerFragment fragment = new GiftPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("gifts", data);
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        gifts = (ArrayList<GiftData.DataBean>) bundle.getSerializable("gifts");

        // Type decides which host activity getActivity() is cast to. The cast throws if the host
        // is of another class.
        type = getArguments() != null ? getArguments().getString("type") : "";
        if (type.equals("videoActivity")) {
            videoActivity = (VideoActivity) getActivity();
        } else if (type.equals("playVideo")) {
            playVideoActivity = (PlayVideoActivity) getActivity();
        } else if (type.equals("anchorInfo")) {
            anchorInformationActivity = (AnchorInformationActivity) getActivity();
        }

        if (type.equals("playVideo")) {
            activity = playVideoActivity;
        } else if (type.equals("videoActivity")) {
            activity = videoActivity;
        } else if (type.equals("anchorInfo")) {
            activity = anchorInformationActivity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pager_gift, container, false);
        initRecycler();
        return rootView;
    }

}
