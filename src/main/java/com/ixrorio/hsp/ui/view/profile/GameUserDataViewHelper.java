package com.ixrorio.hsp.ui.view.profile;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.ui.ResourceUtil;

import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 게임 사용자 데이터를 표현하는 View 를 생성하여 부모 View 에 붙여주는 역할을 하는 헬퍼 클래스
 * <pre>
 * 사용방법은 다음과 같다.
 * showGameUserData(gameUserDataJson, parentView);
 * </pre>
 */
final class GameUserDataViewHelper {

	/**
	 * 게임 사용자 데이터를 표현하는 View 를 생성하여 부모 View 에 붙여주는 메소드
	 * @param gameUserDataJsonString 게임 사용자 게임 데이터
	 * @param parentView 삽입하려는 부모 Layout
	 */
	static void showGameUserData(String gameUserDataJsonString, final ViewGroup parentView) {
		// A null or empty string adds no views.
		if(TextUtils.isEmpty(gameUserDataJsonString)) return;
		
		Object gameUserDataList = JSONValue.parse(gameUserDataJsonString);
		
		// If the parse result is not a JSON array, no views are added.
		if(gameUserDataList instanceof JSONArray){
			{ // 첫번째 JSONObject list 는 라인 div 처리 제외
				boolean isFirst = true;
				// There are two accepted shapes. In an array of arrays, each inner array is a
				// group, and a group line separates groups. In a flat array of objects, the list
				// is drawn once as a single group.
				for (Object item : (JSONArray)gameUserDataList) {
					if(isFirst)
						isFirst = false;
					else{
						ImageView groupLine = (ImageView) ResourceUtil.getLayout("hsp_common_line_group");
				        parentView.addView(groupLine);
					}
				    if(item instanceof JSONArray){
				    	List<Map<String, Object>> itemList = (JSONArray)item;
				    	showGameDataItem(itemList, parentView);
				    } else if(item instanceof JSONObject){
				    	showGameDataItem((List<Map<String, Object>>)gameUserDataList, parentView);
				    	// The flat array has already been drawn in full, so the loop stops here.
				    	break;
				    }
				}
			}
		}
	}

	private static void showGameDataItem(List<Map<String, Object>> gameDataList, final ViewGroup parentView) {
		{ 
			boolean isFirstMap = true;
			// Maps within a group are separated by a default line. Each key/value pair becomes one
			// title/data row, in the map's iteration order. Values show as their text (a number or
			// boolean as well as a string).
			for(Map<String, Object> gameDataItem : gameDataList){
				if(isFirstMap)
					isFirstMap = false;
				else {
					ImageView line = (ImageView) ResourceUtil.getLayout("hsp_common_line_default");
			        parentView.addView(line);
				}
				for(Map.Entry<String, Object> entry : gameDataItem.entrySet()){
					View gameDataListItem = ResourceUtil.getLayout("hsp_profile_gameuserdata");
					
					TextView titleView = (TextView) gameDataListItem.findViewWithTag("hsp.profile.gameuserdata.item.title");
					titleView.setText(entry.getKey());
					
					TextView dataView = (TextView) gameDataListItem.findViewWithTag("hsp.profile.gameuserdata.item.data");
					dataView.setText(entry.getValue() != null ? entry.getValue().toString() : null);
					parentView.addView(gameDataListItem);
				}
			}
		}
	}

}
