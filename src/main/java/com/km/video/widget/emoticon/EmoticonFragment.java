/*
 * Shows one page of emoticons in a grid and forwards taps on them to an EmoticonClickListener. The
 * page's set is chosen by the type that newInstance stores in the fragment arguments: 0 picks
 * EmoticonData.defaultEmoticons and any other value picks extraEmoticons.
 */
package com.km.video.widget.emoticon;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.km.video.R;

public class EmoticonFragment extends Fragment implements AdapterView.OnItemClickListener {

    private int type;
    private EmoticonClickListener itemClickListener;

    /**
     * Passing type through arguments rather than a field lets it survive the system re-creating
     * the fragment.
     */
    public static EmoticonFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);

        EmoticonFragment emoticonFragment = new EmoticonFragment();
        emoticonFragment.setArguments(bundle);
        return emoticonFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            type = args.getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.emoticon_gridview, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        GridView gridView = (GridView)view.findViewById(R.id.gridView);

        gridView.setOnItemClickListener(this);
        Emoticon emoticons[];

        switch (type){
            case 0:
                emoticons = EmoticonData.defaultEmoticons;
                break;
            default:
                emoticons = EmoticonData.extraEmoticons;
                break;
        }

        gridView.setAdapter(new EmoticonAdapter(getContext(), emoticons));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Emoticon emoticon = (Emoticon)parent.getItemAtPosition(position);
        if(emoticon != null && itemClickListener != null) {
            itemClickListener.onEmoticonClick(emoticon);
        }
    }

    /**
     * 设置点击事件监听
     */
    public void setItemClickListener(EmoticonClickListener listener) {
        this.itemClickListener = listener;
    }
}
