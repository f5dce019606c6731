/*
 * A full-screen popup that lets the user pick one impression tag and posts it over EventBus. The
 * constructor inflates one of two layouts by gender: 2 gives activity_select_man_impression with
 * the 女神 to 小清新 tags, and any other value gives activity_select_woman_impression with the 男神 to 大叔
 * tags. It wires only that layout's tags and close view to onClick, and makes the popup fill the
 * parent over a translucent background. Tapping a tag stores its label, dismisses the popup and
 * posts an AmayaEvent.SetImpression. Tapping close, or lifting a finger above the close view, only
 * dismisses.
 */
package com.ixvilia.im.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvilia.im.R;
import com.ixvilia.im.model.AmayaEvent;

import de.greenrobot.event.EventBus;

public class SelectImpressionActivity extends PopupWindow implements View.OnClickListener{
	private Activity context;
	/**
	 * Only the views for the chosen gender's layout, plus close, are assigned; the others stay
	 * null.
	 */
	private TextView 
					close,
					nvshen,
					nvhanzhi,
					luoli,
					wenyifan,
					waimaoxiehui,
					mengmeizi,
					nvwang,
					xiaoqingxin,
					nanshen,
					ouba,
					meinanzi,
					changtuiouba,
					nuannan,
					gaofushuai,
					aiyundong,
					dashu;
	
	
	/**
	 * Label of the last tag tapped; it is what the event carries.
	 */
	private String impString;
	
	private View selectImpress;
	private int gender;
	
	/**
	 * Leaves the content view unset and every field null.
	 */
	public SelectImpressionActivity() {
		
	}

	public SelectImpressionActivity(Activity context,int gender) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context=context;
		this.gender=gender;
		// Gender 2 selects the layout whose tags are the 女神 group; every other value falls to the
		// else branch.
		if(gender==2){
			selectImpress = inflater.inflate(
				R.layout.activity_select_man_impression, null);
			
			close=(TextView)selectImpress.findViewById(R.id.select_impression_close);
			nvshen=(TextView)selectImpress.findViewById(R.id.select_tag_nvshen);//女神
			nvhanzhi=(TextView)selectImpress.findViewById(R.id.select_tag_nvhanzi);//女汉子
			luoli=(TextView)selectImpress.findViewById(R.id.select_tag_luoli);//萝莉
			wenyifan=(TextView)selectImpress.findViewById(R.id.select_tag_wenyifan);//文艺范儿
			waimaoxiehui=(TextView)selectImpress.findViewById(R.id.select_tag_waimaoxiehui);//外貌协会
			mengmeizi=(TextView)selectImpress.findViewById(R.id.select_tag_mengmeizi);//萌妹子
			nvwang=(TextView)selectImpress.findViewById(R.id.select_tag_nvwang);//女王
			xiaoqingxin=(TextView)selectImpress.findViewById(R.id.select_tag_xiaoqingxin);//小清新
			
			close.setOnClickListener(this);
			nvshen.setOnClickListener(this);
			luoli.setOnClickListener(this);
			wenyifan.setOnClickListener(this);
			waimaoxiehui.setOnClickListener(this);
			nvhanzhi.setOnClickListener(this);
			mengmeizi.setOnClickListener(this);
			nvwang.setOnClickListener(this);
			xiaoqingxin.setOnClickListener(this);
		}else{
			selectImpress = inflater.inflate(R.layout.activity_select_woman_impression, null);
			
			close=(TextView)selectImpress.findViewById(R.id.select_impression_close);
			nanshen=(TextView)selectImpress.findViewById(R.id.select_tag_nanshen);//男神
			ouba=(TextView)selectImpress.findViewById(R.id.select_tag_ouba);//欧巴
			meinanzi=(TextView)selectImpress.findViewById(R.id.select_tag_meinanzi);//美男子
			changtuiouba=(TextView)selectImpress.findViewById(R.id.select_tag_changtuiouba);//长腿欧巴
			nuannan=(TextView)selectImpress.findViewById(R.id.select_tag_nuannan);//暖男
			gaofushuai=(TextView)selectImpress.findViewById(R.id.select_tag_gaofushuai);//高富帅
			aiyundong=(TextView)selectImpress.findViewById(R.id.select_tag_aiyundong);//爱运动
			dashu=(TextView)selectImpress.findViewById(R.id.select_tag_dashu);//大叔
			
			close.setOnClickListener(this);
			nanshen.setOnClickListener(this);
			ouba.setOnClickListener(this);
			meinanzi.setOnClickListener(this);
			changtuiouba.setOnClickListener(this);
			nuannan.setOnClickListener(this);
			gaofushuai.setOnClickListener(this);
			aiyundong.setOnClickListener(this);
			dashu.setOnClickListener(this);
		}
		
		// 设置弹出窗体的View
		setContentView(selectImpress);
		// 设置弹出窗体的宽
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体可点击
		setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable background = new ColorDrawable(0x55000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(background);
		// selectImpress添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		selectImpress.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				// Example: if the close view's top is at 600, lifting at y=300 dismisses the popup
				// and lifting at y=700 keeps it open. Returning true marks every touch that
				// reaches the root as handled.
				int closeTop = selectImpress.findViewById(R.id.select_impression_close).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < closeTop) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

	//实现EventBus的post
	@Override
	public void onClick(View view){
		// Close dismisses without posting any event.
		if(view.getId()==R.id.select_impression_close){
			this.dismiss();
		}else{
			switch (view.getId()) {
			case R.id.select_tag_luoli:
				impString="萝莉";
				this.dismiss();
				break;
			case R.id.select_tag_nvshen:
				impString="女神";
				this.dismiss();
				break;
			case R.id.select_tag_wenyifan:
				impString="文艺范儿";
				this.dismiss();
				break;
			case R.id.select_tag_waimaoxiehui:
				impString="外貌协会";
				this.dismiss();
				break;
			case R.id.select_tag_nvhanzi:
				impString="女汉子";
				this.dismiss();
				break;
			case R.id.select_tag_mengmeizi:
				impString="萌妹子";
				this.dismiss();
				break;
			case R.id.select_tag_nvwang:
				impString="女王";
				this.dismiss();
				break;
			case R.id.select_tag_xiaoqingxin:
				impString="小清新";
				this.dismiss();
				break;
			case R.id.select_tag_nuannan:
				impString="暖男";
				this.dismiss();
				break;
			case R.id.select_tag_ouba:
				impString="欧巴";
				this.dismiss();
				break;
			case R.id.select_tag_meinanzi:
				impString="美男子";
				this.dismiss();
				break;
			case R.id.select_tag_changtuiouba:
				impString="长腿欧巴";
				this.dismiss();
				break;
			case R.id.select_tag_nanshen:
				impString="男神";
				this.dismiss();
				break;
			case R.id.select_tag_gaofushuai:
				impString="高富帅";
				this.dismiss();
				break;
			case R.id.select_tag_aiyundong:
				impString="爱运动";
				this.dismiss();
				break;
			case R.id.select_tag_dashu:
				impString="大叔";
				this.dismiss();
				break;
			// An id with no case keeps impString at its previous value, which is null before any
			// tag is picked, and that value is still posted below.
			default:
				break;
		}
			// Posted after dismiss(), so subscribers get the label once the popup is closing.
			EventBus.getDefault().post(new AmayaEvent.SetImpression(impString));
		}
	}
}
