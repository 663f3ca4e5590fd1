/*
 * Holds a log switch, the preference key name isClickOnce, and a per-instance finish flag with its
 * accessors.
 */
package com.vellalor.balance.config;

public class Config {

	public static final boolean NEEDPRINTLOG = false;
	
	public static String isClickOnce = "isClickOnce";

	public boolean g_finish= false ;
	public boolean isG_finish(){
		return g_finish ;
	}
	public void setG_finish(boolean g_finish){
		this.g_finish = g_finish ;
	}
	
}
