/*
 * Saves and reads one TV's access credentials and stream details in a private shared-preferences
 * file, so values written by one call are still there for later reads through getUserDetails. Each
 * save method writes its group of keys through the single editor held by the instance and then
 * commits. The map returned by getUserDetails is built fresh on each call.
 */
package com.app.telenorba;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.util.HashMap;

public class SessionManager {
	SharedPreferences pref;
	SharedPreferences.Editor editor;
	Context _context;
	int PRIVATE_MODE = Context.MODE_PRIVATE;
	private static final String PREF_NAME = "androidTVPref";
	private static final String TV_FLUSSO = "tv_flusso";
	private static final String TV_FLUSSO_OPT = "tv_flusso_opt";
	private static final String TV_NOME = "tv_nome";
	private static final String TV_OPT = "tv_opt";
	private static final String TV_ID = "tv_id";
	private static final String HTTP_USR = "http_usr";
	private static final String HTTP_PSW = "http_psw";
	private static final String TV_SPONSOR = "tv_sponsor";
	private static final String LINK_SPONSOR = "link_sponsor";
	
	public SessionManager(Context context){
        this._context = context;
        // Every instance opens the same named file, so data saved through one instance is visible
        // to any other.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // This one editor is reused by every save and by clear, and its pending edits take effect
        // only when commit is called.
        editor = pref.edit();		
	}
	
	public void saveAccessTV(String idTv, String tvhttpUser, String tvhttpPassword){
		editor.putString(TV_ID, idTv);
		editor.putString(HTTP_USR, tvhttpUser);
		editor.putString(HTTP_PSW, tvhttpPassword);
		editor.commit();
	}
	
	/**
	 * The parameter order is not the key order: the stream is the third argument and the stream
	 * options the fourth, so callers must pass them in that order.
	 */
	public void saveDatiTV(String nomeTV, String optTV, String flussoTV, String optFlussoTV, String sponsorTV, String sponsorLINK){
		editor.putString(TV_NOME, nomeTV);
		editor.putString(TV_OPT, optTV);
		editor.putString(TV_FLUSSO, flussoTV);
		editor.putString(TV_SPONSOR, sponsorTV);
		editor.putString(LINK_SPONSOR, sponsorLINK);
		editor.putString(TV_FLUSSO_OPT, optFlussoTV);
		editor.commit();
	}
	
	/**
	 * The map keys are the same strings as the preference keys. A key that was never saved maps to
	 * null rather than being left out, so the map always has nine entries.
	 */
	public HashMap<String, String> getUserDetails(){
		HashMap<String, String> user = new HashMap<String,String>();
		user.put("tv_id", pref.getString(TV_ID, null));
		user.put("http_usr", pref.getString(HTTP_USR, null));
		user.put("http_psw", pref.getString(HTTP_PSW, null));
		user.put("tv_flusso", pref.getString(TV_FLUSSO, null));
		user.put("tv_sponsor", pref.getString(TV_SPONSOR, null));
		user.put("link_sponsor", pref.getString(LINK_SPONSOR, null));
		user.put("tv_nome", pref.getString(TV_NOME, null));
		user.put("tv_opt", pref.getString(TV_OPT, null));
		user.put("tv_flusso_opt", pref.getString(TV_FLUSSO_OPT, null));
		
        return user;
    }
	
	/**
	 * Removes every key in the file on commit, the credentials as well as the TV data.
	 */
	public void clear(){
		editor.clear();
		editor.commit();
	}
	
	/**
	 * Shows msg briefly, using the context passed to the constructor.
	 */
	public void alert(String msg){
		Toast toast = Toast.makeText(_context, msg, Toast.LENGTH_SHORT);
		toast.show();
	}
		
}
