/*
 * Wraps android.util.Log, prefixing each message with the method name as "method::  content" and
 * returning Log's result. String.format runs only when arguments are supplied.
 */
package me.onehome.app.util;

import android.util.Log;

/**
 * 日志工具类, 主要提供输出到logcat的log
 */
public class LogUtil
{
    /**
     * With no arguments the content is passed verbatim, so a stray '%' is left as is. For example,
     * ("T", "load", "got %d", 3) logs "load::  got 3".
     */
    public static int e(String tag, String method, String content, Object... contentArgs)
    {
    	if(contentArgs!=null && contentArgs.length>0){
    		content = String.format(content, contentArgs);
    	}
    	
        return Log.e(tag, String.format("%s::  %s", method, content));
    }

    public static int w(String tag, String method, String content, Object... contentArgs)
    {
    	if(contentArgs!=null && contentArgs.length>0){
    		content = String.format(content, contentArgs);
    	}
        return Log.w(tag, String.format("%s::  %s", method, content));
    }

    public static int i(String tag, String method, String content, Object... contentArgs)
    {
    	if(contentArgs!=null && contentArgs.length>0){
    		content = String.format(content, contentArgs);
    	}
        return Log.i(tag, String.format("%s::  %s", method, content));
    }

    public static int d(String tag, String method, String content, Object... contentArgs)
    {
    	if(contentArgs!=null && contentArgs.length>0){
    		content = String.format(content, contentArgs);
    	}
        return Log.d(tag, String.format("%s::  %s", method, content));
    }

    public static int v(String tag, String method, String content, Object... contentArgs)
    {
    	if(contentArgs!=null && contentArgs.length>0){
    		content = String.format(content, contentArgs);
    	}
        return Log.v(tag, String.format("%s::  %s", method, content));
    }
}
