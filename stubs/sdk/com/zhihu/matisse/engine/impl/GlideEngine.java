// Replacement for Matisse's GlideEngine (com.zhihu.matisse.engine.impl): the Glide thumbnail
// loader handed to the pickers; the platform's picker draws its own thumbnails.
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
