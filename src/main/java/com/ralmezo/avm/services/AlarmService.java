/*
 * Schedules, cancels and fires alarms through AlarmManager, with every request routed by intent
 * action in onStartCommand. setAlarm deserializes a parameter map from the "data" byte extra, gets
 * the first trigger time and repeat period from getTimes, and registers a PendingIntent that
 * restarts this service with the play action. The request code is the number at the end of the
 * intent's data URI, and cancelAlarm uses the same number to find that PendingIntent. playAlarm
 * confirms the alarm row still exists, runs configured actions and opens a display activity. After
 * boot, resetAlarms reads the _alarm_manager table and passes each row back through setAlarm.
 */
package com.ralmezo.avm.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.actions.Action;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

/**
 * Started service only: each command is handled synchronously inside onStartCommand, and
 * Cache.context is the shared context every method relies on.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class AlarmService extends Service {

  // Keys read from the deserialized parameter map in setAlarm.
  final public static String STR_INTERVAL = "interval";
  final public static String STR_REPEAT = "repeat";
  final public static String STR_FORMAT = "format";
  final public static String STR_DATE = "date";

  // Repeat values that getTimes compares case-insensitively; any other value is treated like
  // "none" when computing the period.
  final public static String STR_HOURLY = "hourly";
  final public static String STR_DAILY = "daily";
  final public static String STR_WEEKLY = "weekly";
  final public static String STR_MONTHLY = "monthly";
  final public static String STR_YEARLY = "yearly";

  // Column index of _id in the select list built by resetAlarms; these indices must stay in step
  // with that query's column order.
  private final int ID = 0;

  // Extra key under which the serialized HashMap of alarm parameters travels.
  final public static String STR_DATA = "data";

  // Index 6 of the resetAlarms select list is system_dbname.
  private final int SYSTEM_DBNAME = 6;

  // Index 7 of the resetAlarms select list is content_dbname.
  private final int CONTENT_DBNAME = 7;

  // Index 8 of the resetAlarms select list is the serialized parameter blob.
  final int DATA = 8;

  @Override
  public IBinder onBind( Intent intent ) {
    // Binding is not supported; the service is only started.
    return null;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public int onStartCommand( Intent intent, int flags, int startId ) {
    super.onStartCommand( intent, flags, startId );

    String sAction = intent.getAction();

    // The process may be started just for this service, for example by an alarm or after boot, so
    // the shared cache is set up before any handler reads Cache.context.
    if( Cache.context == null ) Cache.initiate( getApplicationContext(), false );

    if( sAction == null ) {
      LogManager.logDebug( "Cannot execute service as there is no action" );
    } else {
      // The three custom actions are looked up through ConfigManager and compared
      // case-insensitively; system broadcasts are matched against their literal action names.
      if( sAction.equalsIgnoreCase( ConfigManager.getInstance().getActionClass( "PLAY_ALARM" ) ) ) {
        playAlarm( intent );
      } else if( sAction.equalsIgnoreCase( ConfigManager.getInstance().getActionClass( "SET_ALARM" ) ) ) {
        setAlarm( intent );
      } else if( sAction.equalsIgnoreCase( ConfigManager.getInstance().getActionClass( "CANCEL_ALARM" ) ) ) {
        cancelAlarm( intent );
      } else if( sAction.equalsIgnoreCase( "android.intent.action.BOOT_COMPLETED" ) ) {
        bootCompleted( intent );
      } else if( sAction.equalsIgnoreCase( "android.intent.action.TIME_SET" ) || sAction.equalsIgnoreCase( "android.intent.action.TIMEZONE_CHANGED" ) ) {
        timeChanged( intent );
      }
      stopSelf();
    }
    // The system does not restart the service after it is killed; alarms are registered again from
    // the database on boot.
    return START_NOT_STICKY;
  }

  // Returns 1 once the alarm is registered, or 0 when there is no data extra or no time could be
  // computed.
  private int setAlarm( final Intent intent ) {
    byte[] data = intent.getByteArrayExtra( STR_DATA );
    if( data == null ) return 0;

    HashMap<String, String> parametersMap = (HashMap<String, String>) Utilities.deserializeObject( data );

    String sInterval = parametersMap.get( STR_INTERVAL );
    String sRepeat = parametersMap.get( STR_REPEAT );
    String sDateFormat = parametersMap.get( STR_FORMAT );
    String sDate = parametersMap.get( STR_DATE );

    // Defaulting to "none" keeps the equalsIgnoreCase calls here and in getTimes away from null.
    if( sRepeat == null ) sRepeat = "none";

    long[] lTimes = getTimes( sDate, sDateFormat, sRepeat, sInterval );
    if( lTimes == null ) return 0;

    // The same intent, with its data URI and extras, becomes the payload that fires later; the
    // play action makes onStartCommand route it to playAlarm.
    intent.setAction( ConfigManager.getInstance().getActionClass( "PLAY_ALARM" ) );
    int id = getAlarmId( intent );

    // The alarm id is the request code, and FLAG_UPDATE_CURRENT replaces the extras of a matching
    // PendingIntent, so setting an alarm again overwrites it instead of adding a second one.
    PendingIntent pendingIntent = PendingIntent.getService( Cache.context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT );
    AlarmManager alarmManager = (AlarmManager) Cache.context.getSystemService( Context.ALARM_SERVICE );

    // Fires once when repeat is "none" or an interval is given, because an interval alarm fires at
    // now plus that interval. Otherwise lTimes[1] is the period, for example 86,400,000 ms for
    // daily.
    if( sRepeat.equalsIgnoreCase( "none" ) || ( sInterval != null && sInterval.length() > 0 ) ) alarmManager.set( AlarmManager.RTC_WAKEUP, lTimes[ 0 ], pendingIntent );
    else
      alarmManager.setRepeating( AlarmManager.RTC_WAKEUP, lTimes[ 0 ], lTimes[ 1 ], pendingIntent );

    LogManager.logDebug( "Alarm set successfully. Id: " + id );

    return 1;
  }

  // The intent must carry the same action and data URI as when it was set, because PendingIntent
  // lookup matches on those and the request code, not on extras.
  private int cancelAlarm( final Intent intent ) {
    intent.setAction( ConfigManager.getInstance().getActionClass( "PLAY_ALARM" ) );
    int id = getAlarmId( intent );

    // FLAG_NO_CREATE returns null instead of creating an intent, which is how an alarm that was
    // never set is detected.
    PendingIntent pendingIntent = PendingIntent.getService( Cache.context, id, intent, PendingIntent.FLAG_NO_CREATE );
    if( pendingIntent == null ) {
      LogManager.logDebug( "Unable to cancel alarm. The Alarm with Id: " + intent.getData() + " was not set." );
      return 0;
    }

    AlarmManager alarmManager = (AlarmManager) Cache.context.getSystemService( Context.ALARM_SERVICE );
    pendingIntent = PendingIntent.getService( Cache.context, id, intent, 0 );

    alarmManager.cancel( pendingIntent );
    // Cancelling the PendingIntent itself, as well as the AlarmManager entry, makes a later
    // FLAG_NO_CREATE lookup return null.
    pendingIntent.cancel();
    return 1;
  }

  // Returns 0 when the intent, context or parameter map is missing, or when the alarm row no
  // longer exists.
  private int playAlarm( final Intent intent ) {
    if( intent == null || Cache.context == null ) return 0;

    int id = getAlarmId( intent );
    byte[] data = intent.getByteArrayExtra( STR_DATA );

    HashMap<String, String> parametersMap = null;
    if( data != null ) parametersMap = (HashMap<String, String>) Utilities.deserializeObject( data );
    if( parametersMap == null ) return 0;

    String sSystemDbName = parametersMap.get( "system_dbname" );
    String sContentDbName = parametersMap.get( "content_dbname" );
    // The existence check runs only when a content database name is present and the id is
    // positive. Id 0 means there was no URI or the id was "all". The row must match both _id and
    // content_dbname, and single quotes in the name are doubled for the SQL literal.
    if( sContentDbName != null && id > 0 ) {
      int rowCount = TableDao.getRowCount( sContentDbName, "_alarm_manager", "_id = " + id + " and content_dbname = '" + sContentDbName.replace( "'", "''" ) + "'" );
      if( rowCount == 0 ) {
        LogManager.logError( "Unable to find Alarm in the content database: " + sContentDbName );
        return 0;
      }
    }

    // Actions returned for the two database names and code 28 run in array order before the
    // display step; the bundle is built once, and only if there is at least one action.
    ActionModel[] actions = ActionModel.getActions( sSystemDbName, sContentDbName, 28 );
    Bundle parametersBundle = null;
    for( int i = 0; actions != null && i < actions.length; i++ ) {
      if( parametersBundle == null ) parametersBundle = Utilities.convertHashMapToBundle( parametersMap );
      Action.callAction( this, null, null, actions[ i ], parametersBundle );
    }

    // Type defaults to audio. Every recognised type goes through playAudioAlarm, and an
    // unrecognised type returns 1 without starting an activity.
    String sAlarmType = parametersMap.get( "type" );
    if( sAlarmType == null ) sAlarmType = "audio";

    if( sAlarmType.equalsIgnoreCase( "audio" ) ) {
      return playAudioAlarm( intent, parametersMap, data );
    } else if( sAlarmType.equalsIgnoreCase( "video" ) ) {
      return playAudioAlarm( intent, parametersMap, data );
    } else if( sAlarmType.equalsIgnoreCase( "email" ) ) {
      return playAudioAlarm( intent, parametersMap, data );
    }

    return 1;
  }

  private int bootCompleted( final Intent intent ) {
    // -1 fails the alarmId > 0 test in resetAlarms, so no where clause is added and every row is
    // scheduled again.
    resetAlarms( intent, -1 );
    return 0;
  }

  private int timeChanged( final Intent intent ) {
    return 0;
  }

  // A positive alarmId limits the query to that row; any other value reads all rows. The database
  // comes from the bootstrap "content_dbname" value.
  private int resetAlarms( final Intent intent, int alarmId ) {
    if( intent == null ) return 0;
    if( Cache.context == null ) Cache.initiate( getApplicationContext(), false );

    String sDbName = Cache.bootstrap.getValue( "content_dbname" );
    if( sDbName == null ) return 0;

    String sQuery = "select _id, parent_id, type, date, format, repeat, system_dbname, content_dbname, data from _alarm_manager";
    if( alarmId > 0 ) sQuery = sQuery + " where _id = " + alarmId;

    Cursor cursor = null;

    try {
      cursor = TableDao.createCursor( sDbName, sQuery, null );
      if( cursor == null ) {
        LogManager.logError( "Unable to create cursor for query: " + sQuery );
        return 0;
      }

      if( cursor.getCount() == 0 ) {
        LogManager.logInfo( "No alarms to set in the Alarm Manager" );
        return 0;
      }

      int i = 0;
      int rowCount = cursor.getCount();
      // The counter visits exactly getCount rows, and because moveToNext is in the update clause,
      // a continue still advances the cursor.
      for( cursor.moveToFirst(); i++ < rowCount; cursor.moveToNext() ) {
        Intent newAlarmIntent = new Intent( Cache.context, AlarmService.class );

        int id = cursor.getInt( ID );
        // Non-positive ids are skipped because 0 already means "no specific alarm" to getAlarmId.
        if( id <= 0 ) continue;

        // Reusing sDbName for the row's own database does not affect the open cursor, since the
        // query already ran.
        sDbName = cursor.getString( CONTENT_DBNAME );
        String sSystemDbName = cursor.getString( SYSTEM_DBNAME );

        if( sDbName == null ) continue;
        // getAlarmId reads only the path after its leading slash, so "/12" gives request code 12.
        // The host, built from the database name's hash, keeps intents with equal ids but
        // different databases distinct.
        newAlarmIntent.setData( Uri.parse( "custom://" + sDbName.hashCode() + "/" + id ) );

        String sAction = intent.getAction();
        // On a time or timezone change, the existing alarm is cancelled before it is registered
        // again with the new clock.
        if( sAction.equalsIgnoreCase( "android.intent.action.TIME_SET" ) || sAction.equalsIgnoreCase( "android.intent.action.TIMEZONE_CHANGED" ) ) {
          newAlarmIntent.setAction( ConfigManager.getInstance().getActionClass( "PLAY_ALARM" ) );
          LogManager.logDebug( "Cancelling alarm for id = " + id );
          cancelAlarm( newAlarmIntent );
        }

        newAlarmIntent.setAction( ConfigManager.getInstance().getActionClass( "SET_ALARM" ) );
        byte[] data = cursor.getBlob( DATA );
        // Rows with no parameter blob cannot be scheduled, because setAlarm returns early without
        // data.
        if( data == null ) continue;
        newAlarmIntent.putExtra( STR_DATA, data );
        newAlarmIntent.putExtra( "content_dbname", sDbName );
        newAlarmIntent.putExtra( "system_dbname", sSystemDbName );

        LogManager.logInfo( "Setting alarm for id = " + id );
        setAlarm( newAlarmIntent );
      }

    } catch( SQLException sqle ) {
      LogManager.logWTF( sqle, "Unable to reset alarms using query: " + sQuery );
    } finally {
      // Runs on every path, including the early returns above, so the cursor is always closed.
      if( cursor != null ) cursor.close();
    }

    return 1;
  }

  // Milliseconds from now until the given time on the next calendar day. At 22:00, asking for
  // 07:00:00 gives 9 hours (32,400,000 ms); at 06:00 it gives 25 hours.
  long getMillisUntilTomorrowAt( int hour, int minutes, int seconds ) {
    Calendar dateCal = Calendar.getInstance();
    dateCal.add( Calendar.DAY_OF_YEAR, 1 /* Add only once */);
    dateCal.set( Calendar.HOUR_OF_DAY, hour /* Set the required "hour" here */);
    dateCal.set( Calendar.MINUTE, minutes /* Set the required "minutes" here */);
    dateCal.set( Calendar.SECOND, seconds /* Set the required "seconds" here */);
    dateCal.set( Calendar.MILLISECOND, 0 /* Set the "millis" to 0 always */);

    return dateCal.getTimeInMillis() - System.currentTimeMillis();
  }

  // Returns 0 when the intent has no data URI or path.
  int getAlarmId( Intent intent ) {
    Uri uri = intent.getData();
    int iAlarmId = 0;

    if( uri == null || uri.getPath() == null ) return iAlarmId;

    // The substring drops the leading slash, so the path "/12" becomes "12".
    iAlarmId = getAlarmId( uri.getPath().substring( 1 ) );

    return iAlarmId;
  }

  int getAlarmId( String sAlarmId ) {
    int iAlarmId = 0;

    // "all" in any case, null, and non-numeric text all yield 0, so 0 always means "no specific
    // alarm".
    if( sAlarmId == null || sAlarmId.equalsIgnoreCase( "all" ) ) return iAlarmId;

    try {
      iAlarmId = Integer.parseInt( sAlarmId );
    } catch( NumberFormatException nfe ) {
      LogManager.logWTF( nfe, "Unable to parse alarmId to an integer: " + sAlarmId );
    }
    return iAlarmId;
  }

  // Returns {first trigger in epoch ms, repeat period in ms}. It returns null only when the date
  // cannot be parsed, and the date is parsed only when both the date and the format are given.
  private long[] getTimes( String sDate, String sDateFormat, String sRepeat, String sInterval ) {
    long[] lTimes = new long[ 2 ];
    Calendar cFirst = Calendar.getInstance();

    Date date = null;
    if( sDate != null && sDateFormat != null ) {
      try {
        SimpleDateFormat sdf = new SimpleDateFormat( sDateFormat );
        date = sdf.parse( sDate );
      } catch( ParseException pe ) {
        LogManager.logWTF( pe, "Unable to parse date: " + sDate + " to format: " + sDateFormat );
        return null;
      }
    }

    // Interval alarms fire at now plus the interval, with period 0.
    if( sInterval != null && sInterval.length() > 0 ) {
      checkAndSetInterval( cFirst, sInterval );
      lTimes[ 0 ] = cFirst.getTimeInMillis();
      return lTimes;
    } else if( sRepeat.equalsIgnoreCase( "none" ) ) {
      // A one-shot alarm uses the full parsed date, or now if no date was given.
      if( date != null ) cFirst.setTime( date );
      lTimes[ 0 ] = cFirst.getTimeInMillis();
      return lTimes;
    } else {
      // Repeating alarms keep today's date and take only the time of day from the parsed date.
      if( date != null ) {
        cFirst.set( Calendar.HOUR_OF_DAY, date.getHours() );
        cFirst.set( Calendar.MINUTE, date.getMinutes() );
        cFirst.set( Calendar.SECOND, date.getSeconds() );
        cFirst.set( Calendar.MILLISECOND, 0 );
      }
    }

    Calendar cPresent = Calendar.getInstance();

    // Steps forward an hour at a time until the time is not in the past. At 10:40 with 09:15, the
    // result goes 09:15, then 10:15, then 11:15.
    if( sRepeat.equalsIgnoreCase( "hourly" ) ) {
      while( cPresent.getTimeInMillis() > cFirst.getTimeInMillis() ) {
        cFirst.add( Calendar.HOUR, 1 );
      }
    } else if( sRepeat.equalsIgnoreCase( "daily" ) ) {
      if( cPresent.getTimeInMillis() > cFirst.getTimeInMillis() ) {
        cFirst.add( Calendar.DAY_OF_YEAR, 1 );
      }
    } else if( sRepeat.equalsIgnoreCase( "weekly" ) ) {
      // The weekday comes from the parsed date, or today when there is none. If today's time has
      // passed, the result moves at least one day before searching for that weekday; otherwise
      // zero days is allowed.
      Calendar cTimeToSetCalendar = Calendar.getInstance();
      if( date != null ) cTimeToSetCalendar.setTime( date );

      if( cPresent.getTimeInMillis() > cFirst.getTimeInMillis() ) {
        int weekDay = cTimeToSetCalendar.get( Calendar.DAY_OF_WEEK );
        do {
          cFirst.add( Calendar.DAY_OF_WEEK, 1 );
        } while( cFirst.get( Calendar.DAY_OF_WEEK ) != weekDay );
      } else {
        int weekDay = cTimeToSetCalendar.get( Calendar.DAY_OF_WEEK );
        while( cFirst.get( Calendar.DAY_OF_WEEK ) != weekDay )
          cFirst.add( Calendar.DAY_OF_WEEK, 1 );
      }
    } else if( sRepeat.equalsIgnoreCase( "monthly" ) ) {
      Calendar cTimeToSetCalendar = Calendar.getInstance();
      if( date != null ) cTimeToSetCalendar.setTime( date );

      // Moves day by day to the target day of month; a target of 31 keeps advancing until it
      // reaches a month that has that day.
      if( cPresent.getTimeInMillis() > cFirst.getTimeInMillis() ) {
        int dayOfMonth = cTimeToSetCalendar.get( Calendar.DAY_OF_MONTH );
        do {
          cFirst.add( Calendar.DAY_OF_MONTH, 1 );
        } while( cFirst.get( Calendar.DAY_OF_MONTH ) != dayOfMonth );
      } else {
        int dayOfMonth = cTimeToSetCalendar.get( Calendar.DAY_OF_MONTH );
        while( cFirst.get( Calendar.DAY_OF_MONTH ) != dayOfMonth )
          cFirst.add( Calendar.DAY_OF_MONTH, 1 );
      }
    } else if( sRepeat.equalsIgnoreCase( "yearly" ) ) {
      Calendar cTimeToSetCalendar = Calendar.getInstance();
      if( date != null ) cTimeToSetCalendar.setTime( date );

      // Matches the day of month first, then steps whole months until the month also matches.
      if( cPresent.getTimeInMillis() > cFirst.getTimeInMillis() ) {
        int dayOfMonth = cTimeToSetCalendar.get( Calendar.DAY_OF_MONTH );
        int month = cTimeToSetCalendar.get( Calendar.MONTH );
        do {
          cFirst.add( Calendar.DAY_OF_MONTH, 1 );
        } while( cFirst.get( Calendar.DAY_OF_MONTH ) != dayOfMonth );

        while( cFirst.get( Calendar.MONTH ) != month )
          cFirst.add( Calendar.MONTH, 1 );
      } else {
        int dayOfMonth = cTimeToSetCalendar.get( Calendar.DAY_OF_MONTH );
        int month = cTimeToSetCalendar.get( Calendar.MONTH );
        while( cFirst.get( Calendar.DAY_OF_MONTH ) != dayOfMonth )
          cFirst.add( Calendar.DAY_OF_MONTH, 1 );

        while( cFirst.get( Calendar.MONTH ) != month )
          cFirst.add( Calendar.MONTH, 1 );
      }
    }

    lTimes[ 0 ] = cFirst.getTimeInMillis();
    // The period is the gap between the first trigger and one unit later, so monthly and yearly
    // lengths follow the calendar. From 15 January, monthly gives 31 days (2,678,400,000 ms). For
    // "none", nothing is added and the period is 0.
    Calendar cRepeat = (Calendar) cFirst.clone();
    if( sRepeat.equalsIgnoreCase( "hourly" ) ) {
      cRepeat.add( Calendar.HOUR, 1 );
    } else if( sRepeat.equalsIgnoreCase( "daily" ) ) {
      cRepeat.add( Calendar.DAY_OF_YEAR, 1 );
    } else if( sRepeat.equalsIgnoreCase( "weekly" ) ) {
      cRepeat.add( Calendar.DAY_OF_YEAR, 7 );
    } else if( sRepeat.equalsIgnoreCase( "monthly" ) ) {
      cRepeat.add( Calendar.MONTH, 1 );
    } else if( sRepeat.equalsIgnoreCase( "yearly" ) ) {
      cRepeat.add( Calendar.YEAR, 1 );
    }

    lTimes[ 1 ] = cRepeat.getTimeInMillis() - cFirst.getTimeInMillis();
    if( lTimes[ 1 ] < 0 ) lTimes[ 1 ] = 0;

    return lTimes;
  }

  // An empty class name, "alert" or "dialog" selects the default AlarmActivity. Class.forName
  // resolves the name, and returns 0 when the class does not exist.
  private int playAudioAlarm( Intent intent, HashMap<String, String> parametersMap, byte[] data ) {
    String sDisplayActivityClassName = parametersMap.get( "display_activity_class" );
	if(sDisplayActivityClassName == null || sDisplayActivityClassName.length() == 0 || sDisplayActivityClassName.equalsIgnoreCase( "alert" ) || sDisplayActivityClassName.equalsIgnoreCase( "dialog" )) 
      sDisplayActivityClassName = "com.ralmezo.avm.dynamicapp.AlarmActivity";

	try {
      intent.setClass( Cache.context, Class.forName( sDisplayActivityClassName ) );
    } catch( ClassNotFoundException cnfe ) {
      LogManager.logWTF( cnfe, "Unable to find class: " + sDisplayActivityClassName );
      return 0;
    }

	// The activity gets the alarm intent itself, so its data URI still carries the alarm id, and
	// the raw parameter bytes are passed alongside.
	intent.putExtra( "avm_screen_name", parametersMap.get( "avm_screen_name" ) );
	intent.putExtra( "avm_targetParameterValueList", data );
    // Starting an activity from a Service context requires a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
    int iAlarmId = getAlarmId( intent );
    LogManager.logDebug( "About to play alarm for id = " + iAlarmId );

    startActivity( intent );
    
	return 1;
  }

  // Advances the calendar by the interval and returns null. It also returns null when an argument
  // is null or the text does not match the pattern; it returns a message only for an unrecognised
  // unit.
  public static String checkAndSetInterval( Calendar calendar, String interval ) {
    if( calendar != null && interval != null ) {

      Matcher matcher = Utilities.DIMENSION_PATTERN.matcher( interval );

      if( matcher.matches() ) {
        // Group 1 is the amount and group 3 the unit. For the second to week units, fractions are
        // kept: "1.5h" adds 5,400,000 ms and "90 min" adds the same.
        float timeValue = Float.valueOf( matcher.group( 1 ) );
        String timeUnit = matcher.group( 3 ).toLowerCase();

        if( timeUnit == null || timeUnit.equals( "sec" ) || timeUnit.equals( "s" ) ) {
          calendar.setTimeInMillis( calendar.getTimeInMillis() + ( long ) ( timeValue * 1000.0 ) );
        } else if( timeUnit.equals( "m" ) || timeUnit.contains( "min" ) ) {
          calendar.setTimeInMillis( calendar.getTimeInMillis() + ( long ) ( timeValue * 60.0F * 1000.0 ) );
        } else if( timeUnit.equals( "h" ) || timeUnit.contains( "hr" ) || timeUnit.contains( "hour" ) ) {
          calendar.setTimeInMillis( calendar.getTimeInMillis() + ( long ) ( timeValue * 60.0F * 60.0F * 1000.0 ) );
        } else if( timeUnit.equals( "d" ) || timeUnit.contains( "day" ) ) {
          calendar.setTimeInMillis( calendar.getTimeInMillis() + ( long ) ( timeValue * 60.0F * 60.0F * 24.0F * 1000.0 ) );
        } else if( timeUnit.equals( "w" ) || timeUnit.contains( "week" ) ) {
          calendar.setTimeInMillis( calendar.getTimeInMillis() + ( long ) ( timeValue * 60.0F * 60.0F * 24.0F * 7.0F * 1000.0 ) );
        } else if( timeUnit.equals( "mon" ) || timeUnit.contains( "month" ) ) {
          // Month and year amounts are truncated to int and added through the calendar, so "1.5
          // mon" adds one month.
          calendar.add( Calendar.MONTH, ( int ) timeValue );
        } else if( timeUnit.equals( "y" ) || timeUnit.contains( "year" ) ) {
          calendar.add( Calendar.YEAR, ( int ) timeValue );
        } else {
          return "Interval must contain one of following s, sec, m, min, d, day, days, w, week, weeks, mon, month, months, y, year, years";
        }
      }
    }
    return null;
  }
}
