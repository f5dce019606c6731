package com.ixvilia.im.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixvilia.im.R;
import com.ixvilia.im.adapter.FaceGridAdapter;
import com.ixvilia.im.model.FaceClickEvent;
import com.ixvilia.im.util.DisplayUtil;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class FaceFragment extends Fragment implements AdapterView.OnItemClickListener {

    private List<Integer> faces;
    private int height;
    private GridView faceGrid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // "face" holds drawable ids for one page, and "height" is the page height in pixels. The
        // page works on its own copy, so a view made again starts from the faces alone.
        faces = new ArrayList<Integer>(getArguments().getIntegerArrayList("face"));
        height = getArguments().getInt("height");
        View view = inflater.inflate(R.layout.fragment_face, container, false);

        faceGrid = (GridView) view.findViewById(R.id.face_grid_view);
        // The delete icon is appended when the page has 20 or fewer faces. On a full page of 20 it
        // lands at index 20.
        if (faces.size() <= 20) faces.add(R.mipmap.delete_emoticon);

        int padding = DisplayUtil.dip2px(getActivity(), 80);

        // Three rows share the height minus 80dp. For example, 600px at density 2 gives (600 -
        // 160) / 3 = 146px per item.
        int itemSize = (height - padding) / 3;
        FaceGridAdapter adapter = new FaceGridAdapter(getActivity(), faces, itemSize);
        faceGrid.setAdapter(adapter);
        faceGrid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A face sends its drawable id as a string, and the delete icon, wherever it sits,
        // sends "100".
        if (faces.get(position) != R.mipmap.delete_emoticon) {
            FaceClickEvent faceClickEvent = new FaceClickEvent(faces.get(position).toString());
            EventBus.getDefault().post(faceClickEvent);
        } else {
            FaceClickEvent faceClickEvent = new FaceClickEvent("100");
            EventBus.getDefault().post(faceClickEvent);
        }
    }
}
