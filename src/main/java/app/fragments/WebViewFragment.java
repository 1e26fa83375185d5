/*
 * Shows a single web page. newInstance stores the URL in the fragment arguments, and onCreate
 * reads it back into url. onCreateView inflates the view binding, loads that URL into its WebView
 * and applies the view's display and script settings.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import databinding.FragmentWebBinding;

public class WebViewFragment extends Fragment {
    private String url;
    private String param2;
    private FragmentWebBinding binding;

    /**
     * The URL is stored via setArguments under "param1", the same key read back from getArguments()
     * in onCreate.
     */
    public static WebViewFragment newInstance(String param1) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false; getRoot returns the inflated layout for the fragment manager to
        // add.
        binding = FragmentWebBinding.inflate(inflater, container, false);
        binding.webView.loadUrl(url);
        // Turns on JavaScript and, further down, DOM storage. Wide viewport lets the page's
        // viewport meta tag decide the layout width.
        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDisplayZoomControls(false);
        binding.webView.setVerticalScrollBarEnabled(true);
        binding.webView.getSettings().setUseWideViewPort(true);
        binding.webView.setHorizontalScrollBarEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        return binding.getRoot();
    }
}
