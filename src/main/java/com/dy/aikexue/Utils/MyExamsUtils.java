/*
 * Records which exams the user has, and at what version, as a JSON array of {"id","version"}
 * objects stored under "userExamsJson" in the "userExams" SharedPreferences. The constructor must
 * run first because it sets the static sp and editor; until then the static set and update methods
 * return without doing anything. ParseMap and ParseJsonStr convert between the stored string and
 * an id-to-version HashMap, and each write re-serialises the whole map.
 */
package com.dy.aikexue.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dy.aikexue.BaseApp;
import com.dy.aikexue.beans.myExamBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyExamsUtils {
	public MyExamsUtils(Context context){
		mcontext = context;
		sp = mcontext.getSharedPreferences("userExams",0);
		editor = sp.edit();
	}

	Context mcontext;
	/**
	 * Static, so all instances share the prefs opened by the most recent constructor call.
	 */
	public static SharedPreferences sp ;
	public static SharedPreferences.Editor editor ;



	/**
	 * Returns false for an empty id, missing prefs, unparseable JSON or an id that isn't stored.
	 */
	public boolean isExamAtLocal(String eid ){
		boolean flage= false;
		if (eid ==null || eid.length()<=0 || eid.isEmpty() ) return  flage;
		if (sp==null) return flage;
		String userExamsjson = sp.getString("userExamsJson","");
		if (!userExamsjson.equals("") ){//存在
			HashMap<String,String> map = null;
			try {
				map = ParseMap(userExamsjson);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (map ==null) return  flage;
			else if(!map.containsKey(eid)) return  flage;
			else if(map.containsKey(eid)) flage = true;

		}
		return flage;
	}

	/**
	 * Adds only new ids and keeps existing versions. With {"7":"1"} stored, bean 7 at version 2
	 * changes nothing, while bean 8 at version 1 is added.
	 */
	public static void setMyexamsToLocal(myExamBean examBean) throws JSONException {



		if (examBean==null) return ;
		if (sp==null || editor==null ) return;


		String userExamsjson = sp.getString("userExamsJson","");

		if (userExamsjson==null) return ;
		HashMap<String,String> map =ParseMap(userExamsjson);
		if (map==null)  map = new HashMap<String,String>();

		if (examBean.Id !=null){
			if (!map.containsKey(examBean.Id)){
				map.put(examBean.Id, String.valueOf(examBean.version));
			}
			String json = ParseJsonStr(map);
			if (json !=null){
				userExamsjson =  ParseJsonStr(map);

				editor.putString("userExamsJson",userExamsjson);
				editor.commit();
			}

		}

	}


	/**
	 * Only rewrites the version of an id already stored; an unknown id is just logged and the map
	 * is saved unchanged.
	 */
	public static void updateMyexamsToLocal(myExamBean examBean ) throws JSONException{

		if (examBean==null) return ;
		if (sp==null || editor==null ) return;


		String userExamsjson = sp.getString("userExamsJson","");

		if (userExamsjson==null) return ;
		HashMap<String,String> map =ParseMap(userExamsjson);
		if  (map==null) map = new HashMap<String,String>();
		if (examBean.Id ==null)  BaseApp.mlog("该id 为空","");
		if( map.get(examBean.Id) ==null){
			BaseApp.mlog("该map 没有该id 哦","-----");
		} else {
			if ( !map.get(examBean.Id).equals(  String.valueOf( examBean.version ) ) )  {
				map.put(examBean.Id, String.valueOf(examBean.version));
			}
		}

		userExamsjson = ParseJsonStr(map);
		if (userExamsjson != null) {

			editor.putString("userExamsJson", userExamsjson);
			editor.commit();
		}

	}

	/**
	 * Entries follow HashMap iteration order, so the stored array order is not stable between
	 * writes.
	 */
	public static  String ParseJsonStr(HashMap<String,String> map)throws JSONException {

		if (map==null) return null;

		JSONArray  userExamsjson = new JSONArray();
		HashMap<String,String> map2 = new HashMap<String,String>();



		for(Map.Entry<String, String> entry : map.entrySet()) {
			JSONObject Jobj = new JSONObject() ;
			Jobj.put("id",entry.getKey());
			Jobj.put("version",entry.getValue());
			userExamsjson.put(Jobj);
		}

		// {"id":"1","version":"2"}
		return userExamsjson.toString();

	}

	/**
	 * An empty string gives an empty map. Malformed JSON, or an element without "id" or "version",
	 * throws JSONException.
	 */
	public static HashMap<String,String> ParseMap(String userExamsjson )throws JSONException {
		if (userExamsjson==null) return null;
		JSONArray userExamsarry  ;
		if  (userExamsjson.equals("")){
			userExamsarry = new JSONArray();
		}else {
			userExamsarry = new JSONArray(userExamsjson);
		}
		HashMap<String,String> map = new HashMap<String, String>();
		for (int i = 0 ; i < userExamsarry.length() ; i ++){

			JSONObject obj = userExamsarry.getJSONObject(i);
			if (obj == null) BaseApp.mlog("hhhhhhhhhh","obj is  null");
			else map.put(obj.getString("id") , obj.getString("version"));
		}

		return map;
	}

}
