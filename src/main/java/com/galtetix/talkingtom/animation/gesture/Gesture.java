package com.galtetix.talkingtom.animation.gesture;

import com.galtetix.talkingtom.util.StringTool;

/**
 * A touch gesture. GestureManager stores the start point in (l,t), the end point in (r,b) and one
 * of the TYPE constants.
 */
public class Gesture {

	public static final String TYPE_ALL="all";//所有手势

	public static final String TYPE_MOVE="move";//移动手势（包括轨迹手势）

	public static final String TYPE_CLICK="click";//点击手势

	public static final String TYPE_HORIZONTAL_MOVE="horizontal_move";//横向滑动手势

	public static final String TYPE_VERTICAL_MOVE="vertical_move";//纵向滑动手势

	public static final String TYPE_T_TO_B_MOVE="top_to_bottom_move";

	public static final String TYPE_L_TO_R_MOVE="left_to_right_move";

	public static final String TYPE_B_TO_T_MOVE="bottom_to_top_move";

	public static final String TYPE_R_TO_L_MOVE="right_to_left_move";

	private float l;

	private float t;

	private float r;

	private float b;

	private String type;

	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return the l
	 */
	public float getL() {
		return l;
	}

	/**
	 * @return the t
	 */
	public float getT() {
		return t;
	}

	/**
	 * @return the r
	 */
	public float getR() {
		return r;
	}

	/**
	 * @return the b
	 */
	public float getB() {
		return b;
	}

	/**
	 * @param l the l to set
	 */
	public void setL(float l) {
		this.l = l;
	}

	/**
	 * @param t the t to set
	 */
	public void setT(float t) {
		this.t = t;
	}

	/**
	 * @param r the r to set
	 */
	public void setR(float r) {
		this.r = r;
	}

	/**
	 * @param b the b to set
	 */
	public void setB(float b) {
		this.b = b;
	}

	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	@Override
	public String toString() {
		String s="[l:"+l+",t:"+t+",r:"+r+",b:"+b+",type:"+type+"]";
		return s;
	}
	
	/**
	 * Whether this type covers another's. "all" covers everything, "move" covers all but click,
	 * horizontal and vertical each cover their two directions, and any other type matches only
	 * itself. A null another, or a type StringTool.isNull rejects on either side, gives false.
	 */
	public boolean isContainsType(Gesture another){
		boolean isContain=false;
		if(!StringTool.isNull(this.type)&&another!=null&&!StringTool.isNull(another.type)){
			if(this.type.equals(Gesture.TYPE_ALL)){
				isContain=true;
			}else if(this.type.equals(Gesture.TYPE_MOVE)){
				if(!another.type.equals(Gesture.TYPE_CLICK))
					isContain=true;
			}else if(this.type.equals(Gesture.TYPE_HORIZONTAL_MOVE)){
				if(another.type.equals(Gesture.TYPE_L_TO_R_MOVE)||another.type.equals(Gesture.TYPE_R_TO_L_MOVE))
					isContain=true;
			}else if(this.type.equals(Gesture.TYPE_VERTICAL_MOVE)){
				if(another.type.equals(Gesture.TYPE_T_TO_B_MOVE)||another.type.equals(Gesture.TYPE_B_TO_T_MOVE))
					isContain=true;
			}else{
				if(this.type.equals(another.type)){
					isContain=true;
				}
			}
		}
		return isContain;
	}

}
