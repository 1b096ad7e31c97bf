// Replacement for Matisse's ImageEngine (com.zhihu.matisse.engine): the loader of the picker's
// thumbnails. The platform's picker draws its own, so the type has no members here.
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
