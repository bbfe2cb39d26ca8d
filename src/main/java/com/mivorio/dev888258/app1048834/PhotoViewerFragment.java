/*
 * Builds one pager page from its arguments: the photo at an asset path, a title, and a caption
 * panel whose shown or hidden state lives in the arguments bundle. newInstance fills the bundle
 * and may hand in a shared CaptionHelper. onCreateView inflates the page and applies the stored
 * caption state without animation. setCaptionVisible writes the bundle first and touches the panel
 * only while a view exists.
 */
package com.mivorio.dev888258.app1048834;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the pager: the asset photo, loaded with Glide, under its title and caption.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_PATH = "path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    // Kept in the arguments, so that it outlives a fragment that the pager recreates.
    private static final String ARG_CAPTION_VISIBLE = "captionVisible";

    private CaptionHelper captionHelper;
    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption, boolean captionVisible, CaptionHelper captionHelper) {
        Bundle args = new Bundle();
        args.putString(ARG_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTION_VISIBLE, captionVisible);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        // A plain field, not an argument, so it is lost when the system recreates the fragment;
        // onCreateView then creates its own.
        fragment.captionHelper = captionHelper;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        Glide.with(this).load(Uri.parse("file:///android_asset/" + args.getString(ARG_PATH))).into(photo);
        // A long press on the photo opens the context menu that the hosting activity fills and
        // handles.
        registerForContextMenu(photo);
        ((TextView) view.findViewById(R.id.photo_title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.photo_caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        if (captionHelper == null) captionHelper = CaptionHelper.create(getActivity());
        // Unanimated, so a newly created page appears directly in its stored state, with no fade.
        captionHelper.setVisible(captionPanel, args.getBoolean(ARG_CAPTION_VISIBLE), false);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropped with the view so that setCaptionVisible leaves a detached panel alone; the state
        // still reaches the bundle for the next onCreateView.
        captionPanel = null;
    }

    public void setCaptionVisible(boolean on, boolean animated) {
        // Written first so the choice holds even when no view exists yet.
        getArguments().putBoolean(ARG_CAPTION_VISIBLE, on);
        if (captionPanel != null) captionHelper.setVisible(captionPanel, on, animated);
    }
}
