/*
 * Callback for a tap on a photo, given the item's adapter position.
 */
package com.mivorio.dev888258.app1048834;

public interface OnPhotoClickListener {
    void onItemClicked(int position);
}
