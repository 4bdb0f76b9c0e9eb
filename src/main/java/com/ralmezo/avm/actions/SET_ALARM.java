package com.ralmezo.avm.actions;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.ralmezo.avm.Cache;
import com.ralmezo.avm.ConfigManager;
import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;
import com.ralmezo.avm.models.ActionModel;
import com.ralmezo.avm.models.dao.TableDao;
import com.ralmezo.avm.services.AlarmService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

/**
 * The Set Alarm Action.
 */
public class SET_ALARM implements ActionInterface {

    Context context;
    View view;
    View parentView;
    ActionModel action;
    Bundle targetParameterValueList;

    /**
     * Sets the alarm. There are various rules which must be followed
     * 
     * 1. The date is parsed with the format which is mentioned
     * 2. The date format must contain the fields required by the repeat parameter
     * 3. The type is used to decide what properties need to be present in the targetParameterValueList
     * 4. If the rules are not met then the error is stored in the targetParameterValueList
     * 
     * @return the result of the cascading actions on success
     */
    @Override
    public Object execute(final Context context, final View view, final View parentView, final ActionModel action,
            final Bundle targetParameterValueList) {
        // A null or empty bundle returns false before any field is set and without cascading.
        if (null == targetParameterValueList || targetParameterValueList.size() == 0) {
            return false;
        }

        this.context = context;
        this.action = action;
        this.parentView = parentView;
        this.view = view;
        // The bundle is kept because this method writes type, error, _id and the database names
        // into it. The same bundle is later serialized and passed to the cascade.
        this.targetParameterValueList = targetParameterValueList;

        int iAlarmId = 0;

        String sAlarmType = targetParameterValueList.getString("type");

        // Alarm Type Default to audio
        if (sAlarmType == null) {
            sAlarmType = "audio";
            // The default is written back into the bundle, so it is saved in the type column and
            // in the serialized data.
            Utilities.putData(targetParameterValueList, 45, "type", sAlarmType);
        }

        String sRepeat = targetParameterValueList.getString("repeat");

        // Repeat default to None
        if (sRepeat == null) {
            // This default is not written back. When repeat is missing, the stored row has no
            // repeat value.
            sRepeat = "none";
        }

        Date date = null;
        String sDateFormat = targetParameterValueList.getString("format");
        String sDate = targetParameterValueList.getString("date");
        SimpleDateFormat sdf = new SimpleDateFormat();

        // The date is parsed only when both format and date are present. Otherwise date stays
        // null, and every repeat rule except "none" then fails.
        if (sDateFormat != null) {

            if (sDate != null) {
                try {
                    sdf.applyPattern(sDateFormat);
                    date = sdf.parse(sDate);
                    // The normalized string is used only in the log message below. The "date"
                    // value in the bundle is left as it was passed.
                    sDate = sdf.format(date);
                } catch (ParseException pe) {
                    String sErrorString = "While setting the alarm, there is an error in parsing date: " + sDate + " using format: "
                            + sDateFormat;
                    // A parse failure stores the message under "error" and returns false without
                    // cascading.
                    Utilities.putData(targetParameterValueList, 45, "error", sErrorString);
                    LogManager.logWTF(pe, sErrorString);
                    return false;
                }
            }
        }
        String sErrorMessage = null, sRepeatError = null, sAlarmTypeErrorMessage = null, sIntervalErrorMessage = null;

        // With repeat "none" no rule is checked, so an alarm that does not repeat needs no date
        // here.
        if (!sRepeat.equalsIgnoreCase("none")) {
            sRepeatError = checkRepeatRules(date, sDateFormat, sRepeat);
            sErrorMessage = sRepeatError;
        }

        String sInterval = targetParameterValueList.getString("interval");

        if (sInterval != null) {
            // The interval is checked against the parsed date, or against the current time when no
            // date was parsed. The calendar is discarded, so only the returned message matters
            // here.
            final Calendar c = Calendar.getInstance();
            if (date != null) {
                c.setTime(date);
            }

            sIntervalErrorMessage = AlarmService.checkAndSetInterval(c, sInterval);
        }

        // The alarm type is checked even when earlier checks failed, so all messages can be
        // reported together.
        sAlarmTypeErrorMessage = checkAndAddAlarmType(sAlarmType, targetParameterValueList);

        if (sErrorMessage != null || sIntervalErrorMessage != null || sAlarmTypeErrorMessage != null) {
            // Messages are joined with CRLF. When the repeat check passed, the text starts with a
            // CRLF.
            StringBuffer sErrors = new StringBuffer();
            if (sErrorMessage != null) {
                sErrors.append(sRepeatError);
            }
            if (sIntervalErrorMessage != null) {
                sErrors.append("\r\n");
                sErrors.append(sIntervalErrorMessage);
            }

            if (sAlarmTypeErrorMessage != null) {
                sErrors.append("\r\n");
                sErrors.append(sAlarmTypeErrorMessage);
            }
            Utilities.putData(targetParameterValueList, 45, "error", sErrors.toString());
            LogManager.logError("Unable to set alarm with format " + sDateFormat + " and date " + sDate + ". Error Message:" + sErrors);
            // This returns the repeat message, not a Boolean. It is null when only the interval or
            // type check failed. The cascade is not run.
            return sErrorMessage;

        } else {
            // The database names go into the bundle so they reach both the columns and the
            // serialized data.
            Utilities.putData(targetParameterValueList, 45, "content_dbname", action.sContentDbName);
            Utilities.putData(targetParameterValueList, 45, "system_dbname", action.sSystemDbName);

            String sId = targetParameterValueList.getString("_id");
            if (sId != null) {
                // _id must parse as an integer. A non-numeric value throws NumberFormatException.
                iAlarmId = Integer.parseInt(sId);
            }

            ContentValues valueList = new ContentValues();

            // if there is an _id then this is an update
            if (iAlarmId > 0) // update
            {
                // Writing the parsed value back normalizes it, for example "007" is stored as "7".
                Utilities.putData(targetParameterValueList, 45, "_id", Integer.toString(iAlarmId));
                // The id is a column too, so the saved row is replaced rather than a new one added.
                valueList.put("_id", iAlarmId);
            }
            // data_types is taken out so it is neither a column candidate nor part of the
            // serialized data. It is put back after saving.
            Bundle btp = targetParameterValueList.getBundle("data_types");
            if (btp != null) {
                targetParameterValueList.remove("data_types");
            }

            for (String key : targetParameterValueList.keySet()) {
                String value;
                int iDataType = 0;

                if (btp != null) {
                    // getInt returns 0 for a key with no entry in data_types. 0 is not in the list
                    // below, so such keys are skipped.
                    iDataType = btp.getInt(key);

                    // Only keys with one of these data-type codes can become columns. The
                    // serialized data still contains every key.
                    if (iDataType == 45 || iDataType == 46 || iDataType == 1 || iDataType == 49 || iDataType == 21 || iDataType == 9) {
                        value = targetParameterValueList.getString(key);
                    } else {
                        continue; // ignore all other types
                    }
                } else {
                    value = targetParameterValueList.getString(key);
                }

                // Only these six keys become columns, matched without regard to case. Everything
                // else lives only in the serialized data; an update's _id was put above.
                if (key.equalsIgnoreCase("type")) {
                    valueList.put(key, value);
                } else
                    if (key.equalsIgnoreCase("date")) {
                        valueList.put(key, value);
                    } else
                        if (key.equalsIgnoreCase("format")) {
                            valueList.put(key, value);
                        } else
                            if (key.equalsIgnoreCase("repeat")) {
                                valueList.put(key, value);
                            } else
                                if (key.equalsIgnoreCase("system_dbname")) {
                                    valueList.put(key, value);
                                } else
                                    if (key.equalsIgnoreCase("content_dbname")) {
                                        valueList.put(key, value);
                                    }
            }

            HashMap<String, String> tplv = Utilities.convertBundleToHashMap(targetParameterValueList);
            byte[] data = Utilities.serializeObject(tplv);
            valueList.put("data", data);

            // The returned row id is narrowed to int.
            int iNewAlarmId = (int) TableDao.replace1Row(action.sContentDbName, "_alarm_manager", valueList);

            // For a new alarm the generated id is written into the serialized data and the row is
            // saved again with _id. Example: the first save returns 12, so the data, the row and
            // the bundle all get _id "12".
            if (iAlarmId == 0 && iNewAlarmId != iAlarmId) {
                tplv.put("_id", Long.toString(iNewAlarmId));
                data = Utilities.serializeObject(tplv);
                valueList.put("data", data);
                valueList.put("_id", iNewAlarmId);
                TableDao.replace1Row(action.sContentDbName, "_alarm_manager", valueList);
                Utilities.putData(targetParameterValueList, 45, "_id", Long.toString(iNewAlarmId));
            }

            // Execution continues after this failure: the service is still started and the cascade
            // still runs with true.
            if (iNewAlarmId == 0) {
                LogManager.logError("Unable to save alarm in the database: " + action.sContentDbName);
                Utilities.putData(targetParameterValueList, 45, "error", "Unable to save alarm");
            }

            // data_types is restored so the caller and the cascading actions see the bundle as it
            // arrived.
            if (btp != null) {
                targetParameterValueList.putBundle("data_types", btp);
            }

            Intent intent = new Intent(Cache.context, AlarmService.class);
            intent.setData(Uri.parse("custom://" + action.sContentDbName.hashCode() + "/" + Integer.toString(iNewAlarmId)));
            // The intent action is the class configured for "SET_ALARM".
            intent.setAction(ConfigManager.getInstance().getActionClass("SET_ALARM"));
            // This is the serialized map, including the generated _id when the alarm is new.
            intent.putExtra("data", data);
            intent.putExtra("system_dbname", action.sSystemDbName);
            intent.putExtra("content_dbname", action.sContentDbName);
            context.startService(intent);
            return executeCascadingActions(true, targetParameterValueList);
        }
    }

    /**
     * @return Boolean
     */
    @Override
    public Object executeCascadingActions(boolean bExecuteResults,  Bundle targetParameterValueList) {
        Boolean result = bExecuteResults;

        if (bExecuteResults) {
            final Object bResult = Action.executeCascadingActions(context, view, parentView, action, targetParameterValueList, false);
            result = (bResult instanceof Boolean) ? (Boolean) bResult : false;
        }
        return result;
    }

    /**
     * Checks the repeat rules.
     *
     * @param date the date
     * @param sDateFormat the date format
     * @param sRepeat the repeat
     * @return the error message or null when the rules are met
     */
    private String checkRepeatRules(final Date date, final String sDateFormat, String sRepeat) {
        // date is non-null only when a format was supplied, so the contains calls below never see
        // a null format. Letters are matched as plain substrings, so a letter inside quoted
        // literal text also counts. A repeat value that is not listed, such as "hourly", returns
        // null and passes.
        String sErrorMessage = null;

        if (sRepeat == null) {
            sErrorMessage = "Repeat type not present";
        } else
        // One time alarm (with no repeat) must have both a date and time
        if (sRepeat.equalsIgnoreCase("none")) {
            // A one-time alarm needs month, day, year, any hour letter, minutes and seconds.
            if (date == null || !sDateFormat.contains("M") || !sDateFormat.contains("d") || !sDateFormat.contains("y")
                    || !(sDateFormat.contains("H") || sDateFormat.contains("h") || sDateFormat.contains("k") || sDateFormat.contains("K")) || !sDateFormat.contains("m") || !sDateFormat.contains("s")) {
                sErrorMessage = "Both Day and Time must be specified in order to set this alarm";
            }

        } else {
            // Daily alarm must have a time of a day specified
            if (sRepeat.equalsIgnoreCase("daily")) {
                if (date == null || !(sDateFormat.contains("H") || sDateFormat.contains("h") || sDateFormat.contains("k") || sDateFormat.contains("K")) || !sDateFormat.contains("m")) {
                    sErrorMessage = "Time of day must be specified in order to set this alarm";
                }
            } else
                // Weekly alarm must have a day of the week, time of the day specified
                if (sRepeat.equalsIgnoreCase("weekly")) {
                    if (date == null || !sDateFormat.contains("E") || !(sDateFormat.contains("H") || sDateFormat.contains("h") || sDateFormat.contains("k") || sDateFormat.contains("K")) || !sDateFormat.contains("m")) {
                        sErrorMessage = "Weekday and Time must be specified in order to set this alarm";
                    }
                } else
                    // Monthly alarm must have a day of the month, time of the day specified
                    if (sRepeat.equalsIgnoreCase("monthly")) {
                        // Either day of month (d) or day of week in month (F) is accepted.
                        if (date == null || (!sDateFormat.contains("d") && !sDateFormat.contains("F")) || (!sDateFormat.contains("H") && !sDateFormat.contains("h") && !sDateFormat.contains("k") && !sDateFormat.contains("K"))
                                || !sDateFormat.contains("m")) {
                            sErrorMessage = "Day of month and Time must be specified in order to set this alarm";
                        }
                    } else
                        // Yearly alarm must have a month, a day of the month and a time of the day specified
                        if (sRepeat.equalsIgnoreCase("yearly")) {
                            if (date == null || !sDateFormat.contains("M") || !sDateFormat.contains("d") || !(sDateFormat.contains("H") || sDateFormat.contains("h") || sDateFormat.contains("k") || sDateFormat.contains("K"))
                                    || !sDateFormat.contains("m")) {
                                sErrorMessage = "Day, Month and Time must be specified in order to set this alarm";
                            }
                        }
        }

        return sErrorMessage;
    }

    /**
     * Check and add alarm type.
     *
     * @param sAlarmType the alarm type
     * @param targetParameterValueList the target parameter value list
     * @return the error message or null when the alarm type is valid
     */
    private String checkAndAddAlarmType(String sAlarmType, Bundle targetParameterValueList) {
        String sErrorString = null;
        // Types are compared case-sensitively, unlike repeat. A type that is not listed passes
        // without error.
        if (sAlarmType.equals("video") || sAlarmType.equals("audio")) {
            // ok
        } else
            if (sAlarmType.equals("email")) {
                String to = targetParameterValueList.getString("to");
                String subject = targetParameterValueList.getString("subject");
                String body = targetParameterValueList.getString("body");

                if (to == null) {
                    sErrorString = "To must be present";
                    // The email and phone errors return at once and skip the activity class check.
                    return sErrorString;
                } else
                    if (subject == null && body == null) {
                        sErrorString = "Subject or Body must be present";
                        return sErrorString;
                    }
            } else
                if (sAlarmType.equals("phone")) {
                    String phone_number = targetParameterValueList.getString("phone_number");
                    if (phone_number == null) {
                        sErrorString = "Phone Number must be present";
                        return sErrorString;
                    }
                }

        // check the activity classes
        String sClassName = targetParameterValueList.getString("display_activity_class");
        if (sClassName != null && sClassName.length() > 0) {
            // "alert" and "dialog" are reserved names and are not loaded as classes. Any other
            // name must be loadable by Class.forName.
            if (!sClassName.equalsIgnoreCase("alert") && !sClassName.equalsIgnoreCase("dialog")) {
                try {
                    Class.forName(sClassName);
                } catch (ClassNotFoundException exception) {
                    sErrorString = "The following class does not exists" + sClassName;
                    LogManager.logWTF(exception, sErrorString);
                }
            }
        }
        return sErrorString;
    }
}
