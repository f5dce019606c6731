/*
 * Shows a full-screen dark popup listing six voice tags. Tapping a tag posts an
 * AmayaEvent.choiceTag carrying that tag's label on the default EventBus and closes the popup.
 * Releasing a touch above the first tag also closes it.
 */
package com.ixvilia.im.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.model.AmayaEvent;

import de.greenrobot.event.EventBus;

public class VoiceTagWindow extends PopupWindow implements View.OnClickListener{

    private Context context;

    public VoiceTagWindow(Context context) {
        super(context);
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        // Inflated with a null parent; the popup's MATCH_PARENT width and height set its size.
        final View rootView = inflater.inflate(R.layout.voice_tag, null);
        TextView qiuanwei = (TextView) rootView.findViewById(R.id.voice_tag_qiuanwei);
        TextView qiubangmang = (TextView) rootView.findViewById(R.id.voice_tag_qiubangmang);
        TextView qiuguli = (TextView) rootView.findViewById(R.id.voice_tag_qiuguli);
        TextView qiupeiban = (TextView) rootView.findViewById(R.id.voice_tag_qiupeiban);
        TextView qiuxiehou = (TextView) rootView.findViewById(R.id.voice_tag_qiuxiehou);
        TextView xiaoxinyuan = (TextView) rootView.findViewById(R.id.voice_tag_xiaoxinyuan);

        qiuanwei.setOnClickListener(this);
        qiubangmang.setOnClickListener(this);
        qiuguli.setOnClickListener(this);
        qiupeiban.setOnClickListener(this);
        qiuxiehou.setOnClickListener(this);
        xiaoxinyuan.setOnClickListener(this);

        setContentView(rootView);
        //设置宽度和高度
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // Focusable so the popup, not the window under it, receives touches and the back key.
        setFocusable(true);

        // ARGB color: black at alpha 0xd0, which is 208 of 255, so about 82% opaque.
        ColorDrawable dw = new ColorDrawable(0xd0000000);
        this.setBackgroundDrawable(dw);

        this.rootView = rootView;
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The top of the first tag is the cut-off line; touches above it count as taps on
                // the dim area.
                int height = rootView.findViewById(R.id.voice_tag_qiuanwei).getTop();
                int y = (int) event.getY();
                // Only the release closes the popup, so a drag that ends below the line keeps it
                // open.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if(y<height){
                        dismiss();
                    }
                }
                // Consumes every touch on the background, so it never reaches views behind the
                // popup.
                return true;
            }
        });
    }

    /**
     * Final and set once in the constructor; the touch listener reads it to find the cut-off line.
     */
    private final View rootView;


    @Override
    public void onClick(View view) {

        int id = view.getId();

        switch (id) {

            case R.id.voice_tag_qiuanwei:
                // Posts the label with the full-width hash signs around it, as shown, so
                // subscribers receive the decorated text.
                EventBus.getDefault().post(new AmayaEvent.choiceTag("＃求安慰＃"));
                dismiss();
                break;
            case R.id.voice_tag_qiubangmang:
                EventBus.getDefault().post(new AmayaEvent.choiceTag("＃求帮忙＃"));
                dismiss();
                break;
            case R.id.voice_tag_qiuguli:
                EventBus.getDefault().post(new AmayaEvent.choiceTag("＃求鼓励＃"));
                dismiss();
                break;
            case R.id.voice_tag_qiupeiban:
                EventBus.getDefault().post(new AmayaEvent.choiceTag("＃求陪伴＃"));
                dismiss();
                break;
            case R.id.voice_tag_qiuxiehou:
                EventBus.getDefault().post(new AmayaEvent.choiceTag("＃求邂逅＃"));
                dismiss();
                break;
            case R.id.voice_tag_xiaoxinyuan:
                EventBus.getDefault().post(new AmayaEvent.choiceTag("＃小心愿＃"));
                dismiss();
                break;
        }
    }
}
