/*
 * Fragment that shows a single image, whose drawable resource id newInstance stores in the
 * arguments Bundle and onCreateView reads back.
 */
package com.alvefen.app.view.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alvefen.R;

/**
 *
 * 展示广告内容为图片的简单Fragment类.
 *
 *
 */
public class ADFragment extends Fragment {

    public static final String AD_RESOURCE = "AD_RESOURCE";

    public static final ADFragment newInstance(int adRes) {
        ADFragment f = new ADFragment();
        // The capacity of 1 fits the single entry stored.
        Bundle bdl = new Bundle(1);
        bdl.putInt(AD_RESOURCE, adRes);
        f.setArguments(bdl);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments is only set when the fragment is created through newInstance.
        int adRes = getArguments().getInt(AD_RESOURCE);
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container.
        View v = inflater.inflate(R.layout.ad_fragment_layout, container, false);
        ImageView adView = (ImageView) v.findViewById(R.id.ad_image);
        adView.setImageResource(adRes);
        return v;
    }
}
