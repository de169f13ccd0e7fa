/*
 * Builds one viewer page from its argument Bundle. newInstance stores the asset path, texts,
 * caption visibility and display size there, and onCreateView reads them back and loads the asset
 * through Glide. showCaption later changes the stored visibility and, while a view exists, applies
 * it with or without a fade. onDestroyView drops the panel reference, so later calls only update
 * the arguments.
 */
package com.mivorio.dev703525.app757664;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * One page of the viewer: the full photo, its title and its caption.
 */
public class PhotoViewerFragment extends Fragment {

    private static final String ARG_ASSET_PATH = "asset_path";
    private static final String ARG_TITLE = "title";
    private static final String ARG_CAPTION = "caption";
    private static final String ARG_CAPTIONS_VISIBLE = "captions_visible";
    private static final String ARG_DISPLAY_OPTIONS = "display_options";
    private static final long FADE_MILLIS = 300;

    private View captionPanel;

    public static PhotoViewerFragment newInstance(String assetPath, String title, String caption,
            boolean captionsVisible, DisplayOptions displayOptions) {
        // Arguments survive the fragment's recreation, unlike constructor parameters, which is why
        // every value goes through the Bundle.
        Bundle args = new Bundle();
        args.putString(ARG_ASSET_PATH, assetPath);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CAPTION, caption);
        args.putBoolean(ARG_CAPTIONS_VISIBLE, captionsVisible);
        args.putSerializable(ARG_DISPLAY_OPTIONS, displayOptions);
        PhotoViewerFragment fragment = new PhotoViewerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        View view = inflater.inflate(R.layout.photo_viewer_fragment, container, false);
        ImageView photo = view.findViewById(R.id.photo);
        ((TextView) view.findViewById(R.id.title)).setText(args.getString(ARG_TITLE));
        ((TextView) view.findViewById(R.id.caption)).setText(args.getString(ARG_CAPTION));
        captionPanel = view.findViewById(R.id.caption_panel);
        captionPanel.setVisibility(args.getBoolean(ARG_CAPTIONS_VISIBLE) ? View.VISIBLE : View.GONE);

        // The display options must be present in the arguments. Their width and height cap Glide's
        // decode size, and fitCenter scales the photo into the view while keeping its aspect
        // ratio.
        DisplayOptions displayOptions = (DisplayOptions) args.getSerializable(ARG_DISPLAY_OPTIONS);
        Glide.with(this)
                .load("file:///android_asset/" + args.getString(ARG_ASSET_PATH))
                .override(displayOptions.width, displayOptions.height)
                .fitCenter()
                .into(photo);
        // A long press on the photo opens the activity's context menu.
        getActivity().registerForContextMenu(photo);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        captionPanel = null;
    }

    /** Shows or hides the title and caption, fading them when animate is set. */
    public void showCaption(final boolean show, boolean animate) {
        // Kept in the arguments so that a page made or restored later shows the same state.
        getArguments().putBoolean(ARG_CAPTIONS_VISIBLE, show);
        final View panel = captionPanel;
        if (panel == null) {
            return;
        }
        // Cancelling first drops any running fade together with its end action, so an earlier fade
        // cannot later override the state set here.
        panel.animate().cancel();
        if (!animate) {
            // Alpha is reset because a cancelled fade may have stopped partway.
            panel.setAlpha(1f);
            panel.setVisibility(show ? View.VISIBLE : View.GONE);
            return;
        }
        if (show) {
            // Showing starts fully transparent but visible, so the fade runs from 0 to 1.
            panel.setAlpha(0f);
            panel.setVisibility(View.VISIBLE);
        }
        panel.animate().alpha(show ? 1f : 0f).setDuration(FADE_MILLIS).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Resetting alpha after a fade-out leaves the hidden panel at full opacity, so a
                // later instant show is not left invisible.
                panel.setAlpha(1f);
                panel.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }
}
