/*
 * Writes app log messages to Android's Log at debug, info, warn and error levels, each under a tag
 * that getTag derives from the caller's source. Messages are built with String.format from a
 * pattern and its arguments. Any exception raised while formatting or logging is caught and
 * printed rather than reaching the caller. Only debug output can be switched off, through
 * setDebug.
 */
package com.miritix.app.impl;

import android.util.Log;

import com.miritix.app.App;
import com.miritix.app.AppLog;
import com.miritix.app.Fragment;

import java.io.PrintWriter;
import java.io.StringWriter;

public class AppLogImpl implements AppLog
{
	/**
	 * Starts true, so debug messages are written until setDebug(false) is called.
	 */
	private boolean	isDebug	= true;

	@Override
	public void setDebug(boolean debug)
	{
		isDebug = debug;
	}

	@Override
	public void debug(Object source, String message, Object... data)
	{
		if (!isDebug)
		{
			return;
		}
		try
		{
			Log.d(getTag(source), String.format(message, data));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void info(Object source, String message, Object... data)
	{
		try
		{
			Log.i(getTag(source), String.format(message, data));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void warn(Object source, String message, Object... data)
	{
		try
		{
			Log.w(getTag(source), String.format(message, data));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void warn(Object source, Throwable ex)
	{
		try
		{
			Log.w(getTag(source), ex.getMessage(), ex);
		}
		catch (Exception ex1)
		{
			ex1.printStackTrace();
		}
	}

	@Override
	public void error(Object source, String message, Object... data)
	{

		try
		{
			Log.e(getTag(source), String.format(message, data));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void error(Object source, Throwable ex)
	{
		try
		{
			Log.e(getTag(source), ex.getMessage(), ex);
		}
		catch (Exception ex1)
		{
			ex1.printStackTrace();
		}
	}

	@Override
	public void error(Object source, Throwable ex, String message, Object... data)
	{
		try
		{
			Log.e(getTag(source), String.format(message, data), ex);
		}
		catch (Exception ex1)
		{
			ex1.printStackTrace();
		}
	}

	/**
	 * Picks the tag: the package name for null, a String as given, a Fragment's getName(), a
	 * Class's own name, otherwise the runtime class name; getTag(AppLogImpl.class) gives
	 * "com.miritix.app.impl.AppLogImpl".
	 */
	public static String getTag(Object source)
	{
		if (source == null)
		{
			return App.packageName();
		}
		else if (source instanceof String)
		{
			return (String) source;
		}
		else if (source instanceof Fragment)
		{
			return ((Fragment) source).getName();
		}
		else if (source instanceof Class)
		{
			return ((Class<?>) source).getName();
		}
		return source.getClass().getName();
	}

	/**
	 * Renders the full stack trace into a string rather than a stream.
	 */
	public static String stackToString(Throwable ex)
	{
		StringWriter s = new StringWriter();
		PrintWriter pw = new PrintWriter(s);
		ex.printStackTrace(pw);
		return s.toString();
	}
}
