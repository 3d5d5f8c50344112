/*
 * Builds a pager page that shows one centred TextView of text built in newInstance. The text is
 * saved into the instance state bundle and read back in onCreate, so a recreated fragment keeps
 * it.
 */
package com.ellelia.elena.anisearch.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Placeholder page for pager positions past the real tabs; it shows its content repeated 20 times.
 */
public class TestFragment extends Fragment {

    /**
     * The bundle key under which the text survives recreation.
     */
    private static final String KEY_CONTENT = "TestFragment:Content";

    /**
     * Shown only when the fragment was not made through newInstance and has no saved state.
     */
    private String mContent = "???";

    public static Fragment newInstance(String content) {
        TestFragment fragment = new TestFragment();

        StringBuilder builder = new StringBuilder();
        // For example, content "A" gives "A A … A" with 20 copies and 19 spaces, and empty content
        // gives 19 spaces. The last character is always a trailing space, which deleteCharAt
        // removes.
        for (int i = 0; i < 20; i++) {
            builder.append(content).append(" ");
        }
        builder.deleteCharAt(builder.length() - 1);
        fragment.mContent = builder.toString();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved text takes precedence over the field value on recreation.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(mContent);
        return text;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_CONTENT, mContent);
    }
}
