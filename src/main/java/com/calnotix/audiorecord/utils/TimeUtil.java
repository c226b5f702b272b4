/*
 * Static helpers that move dates between fixed string patterns, epoch milliseconds and Date,
 * Calendar or Timestamp values, build Chinese display labels and relative-time text, compare
 * dates, test clock-time windows and compute ages. Each call creates its own SimpleDateFormat or
 * Calendar, so the static methods share no mutable state beyond the millisecond constants. Most
 * patterns use Locale.CHINA, and a few use the default locale. Parse failures are absorbed and
 * reported as 0, null, an empty string or the unchanged input, depending on the method, so callers
 * must check for that method's sentinel. getlasttime reads the clock through getAllTime and
 * getCurrentDateTime, converts strings to millis with getMills and getMill, and formats the pieces
 * with transData and transTime.
 */
package com.calnotix.audiorecord.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Time;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class TimeUtil {

	/**
	 * 86,400,000 ms, a fixed 24-hour span; methods that add or subtract it move by exactly that
	 * many milliseconds rather than by a calendar day.
	 */
	public static final long ONE_DAY_MILLIONS = 24*60*60*1000l;
	public static final long ONE_MINUTE_MILLIONS = 60*1000l;
	//一个小时的毫秒数
	public static final long ONE_HOUR_MILLIONS = 60*60*1000l;
	private Context context;

	public TimeUtil(Context context) {
		this.context = context;
	}

	/**
	 * Tests the current wall-clock time against a daily window given as hour and minute. Start and
	 * end copy today's date and the current seconds, and only their hour and minute are replaced.
	 */
	public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin) {

		boolean result = false;
		final long aDayInMillis = ONE_DAY_MILLIONS;
		final long currentTimeMillis = System.currentTimeMillis();

		Time now = new Time();
		now.set(currentTimeMillis);

		Time startTime = new Time();
		startTime.set(currentTimeMillis);
		startTime.hour = beginHour;
		startTime.minute = beginMin;

		Time endTime = new Time();
		endTime.set(currentTimeMillis);
		endTime.hour = endHour;
		endTime.minute = endMin;

		// A start at or after the end means the window wraps past midnight. Equal begin and end,
		// such as 8:00 to 8:00, also takes this branch and covers the whole day.
		if (!startTime.before(endTime)) {
			// 跨天的特殊情况(比如22:00-8:00)
			startTime.set(startTime.toMillis(true) - aDayInMillis);
			// For 22:00 to 08:00 with start moved to yesterday 22:00, a current time of 03:00
			// falls between yesterday 22:00 and today 08:00 and gives true.
			result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
			Time startTimeInToday = new Time();
			startTimeInToday.set(startTime.toMillis(true) + aDayInMillis);
			// This second check covers the evening part of the window: at 23:00 the first test
			// fails, but 23:00 is not before today's 22:00, so the result is true.
			result = result || !now.before(startTimeInToday);
		} else {
			// 普通情况(比如 8:00 - 14:00)
			result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
		}
		return result;
	}

	/**
	 * Same window test as above, but the reference instant is parsed from time as yyyy-MM-dd
	 * HH:mm:ss. An empty string returns false.
	 */
	public static boolean isCurrentInTimeScope(int beginHour, int beginMin, int endHour, int endMin, String time) {

		boolean result = false;
		if(TextUtils.isEmpty(time))
			return false;
		final long aDayInMillis = ONE_DAY_MILLIONS;
		// getMills returns 0 when parsing fails, so an unparseable time is tested as the epoch
		// instant instead of being rejected.
		final long currentTimeMillis = TimeUtil.getMills(time,"yyyy-MM-dd HH:mm:ss");

		Time now = new Time();
		now.set(currentTimeMillis);

		Time startTime = new Time();
		startTime.set(currentTimeMillis);
		startTime.hour = beginHour;
		startTime.minute = beginMin;

		Time endTime = new Time();
		endTime.set(currentTimeMillis);
		endTime.hour = endHour;
		endTime.minute = endMin;

		if (!startTime.before(endTime)) {
			// 跨天的特殊情况(比如22:00-8:00)
			startTime.set(startTime.toMillis(true) - aDayInMillis);
			result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
			Time startTimeInToday = new Time();
			startTimeInToday.set(startTime.toMillis(true) + aDayInMillis);
			result = result || !now.before(startTimeInToday);
		} else {
			// 普通情况(比如 8:00 - 14:00)
			result = !now.before(startTime) && !now.after(endTime); // startTime <= now <= endTime
		}
		return result;
	}

	//将字符串转为日期
	public static Date parse(String dateString, String pattern) {
		// Returns null both for an empty string and for any exception raised while parsing with
		// the given pattern.
		if(TextUtils.isEmpty(dateString))
			return null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
		try {
			return dateFormat.parse(dateString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * A null date yields an empty string rather than an exception.
	 */
	public static String format(Date date, String pattern) {
		String result = "";
		if (date != null) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(pattern, Locale.CHINA);
			result = dateFormat.format(date);
		}
		return result;
	}

	/**
	 * The Long is read as epoch milliseconds. A null Long yields an empty string.
	 */
	public static String format(Long time, String pattern) {
		String result = "";
		if (time != null) {
			Date date = new Date(time);
			result = format(date, pattern);
		}
		return result;

	}
	public static String format(String time, String pattern) {
		String result = "";
		// The string must hold epoch milliseconds as digits. Long.parseLong throws
		// NumberFormatException for anything else, and nothing here catches it.
		if (!TextUtils.isEmpty(time)) {
			Date date = new Date(Long.parseLong(time));
			result = format(date, pattern);
		}
		return result;

	}


	/**
	 *   获取今天日期
	 */
	public static String todayDateStr(String pattern) {
		Date today = new Date(System.currentTimeMillis());//取时间
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA); // 格式化
		return format.format(today);
	}

	public static Date todayDate(String pattern) {
		Date today = new Date(System.currentTimeMillis());//取时间
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA); // 格式化
		return today;
	}

	/**
	 * 日期推算，给定日期加一年
	 */
	public static String dateAddYear(Date date,String pattern) {
		// Calendar.add keeps the date valid, so 29 February plus one year becomes 28 February of
		// the next year.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);//把当前时间赋给日历
		calendar.add(Calendar.YEAR,1); //设置为后1年
		Date dateTo = calendar.getTime(); //这个时间就是日期往后推1年的结果
		return format(dateTo,pattern);
	}

	public static String dateAdd800Year(Date date,String pattern) {
		// Same calendar arithmetic as dateAddYear, but 800 years ahead.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);//把当前时间赋给日历
		calendar.add(Calendar.YEAR,800); //设置为后800年
		Date dateTo = calendar.getTime(); //这个时间就是日期往后推800年的结果
		return format(dateTo,pattern);
	}

	/**
	 *   根据输入日期,转换其格式
	 */
	public static String strDateFormat(String inStrDate,String inPattern,String outPattern) {
		SimpleDateFormat inSdf = new SimpleDateFormat(inPattern, Locale.CHINA); //输入格式
		// Strict parsing makes an out-of-range field such as month 13 throw ParseException, so the
		// method returns an empty string instead of rolling the date over.
		inSdf.setLenient(false);
		SimpleDateFormat outSdf = new SimpleDateFormat(outPattern, Locale.CHINA); //输出格式
		try {
			return outSdf.format(inSdf.parse(inStrDate));
		} catch (ParseException e) {
			e.printStackTrace();
			return ""; //输入日期不正确
		}
	}

	/**
	 *   根据输入日期,转换其格式
	 */
	public static String strDateFormatYMD(String inStrDate) {
		// Converts yyyy-MM-dd to yyyy年MM月dd日. The input parser is lenient, so 2017-13-01 is read
		// as 2018-01-01.
		SimpleDateFormat outSdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA); //输出格式
		SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); //输入格式

		try {
			long inDate = inSdf.parse(inStrDate).getTime();
			return outSdf.format(new Date(inDate));

		} catch (ParseException e) {
			e.printStackTrace();
			return ""; //输入日期不正确
		}
	}

	/**
	 *   根据输入日期,转换其格式
	 */
	public static String strDateFormatYMDUsingPointSeparator(String inStrDate) {
		// Converts yyyy-MM-dd to the dotted form, for example 2017-01-05 to 2017.01.05. An
		// unparseable input returns an empty string.
		SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); //输入格式
		SimpleDateFormat outSdf = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA); //输出格式

		try {
			long inDate = inSdf.parse(inStrDate).getTime();
			return outSdf.format(new Date(inDate));

		} catch (ParseException e) {
			e.printStackTrace();
			return ""; //输入日期不正确
		}
	}

	/**
	 * 裁剪accDate，输出yyyy-MM-dd
	 */
	public static String toOldAccDate(String inStrDate) {
		SimpleDateFormat inSdf = new SimpleDateFormat("yyyyy-MM-dd HH", Locale.CHINA); //输入格式
		SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); //输出格式
		try {
			long inDate = inSdf.parse(inStrDate).getTime();
			return outSdf.format(new Date(inDate));

		} catch (ParseException e) {
			e.printStackTrace();
			return ""; //输入日期不正确
		}
	}

	/**
	 * 转换accDate，输出yyyy-MM-dd-HH
	 */
	public static String toNewAccDate(String inStrDate) {
		SimpleDateFormat inSdf = new SimpleDateFormat("yyyyy-MM-dd HH", Locale.CHINA); //输入格式
		SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.CHINA); //输出格式
		try {
			long inDate = inSdf.parse(inStrDate).getTime();
			return outSdf.format(new Date(inDate));

		} catch (ParseException e) {
			e.printStackTrace();
			return ""; //输入日期不正确
		}
	}

	/**
	 *   输入日期格式为yyyy-MM-dd，转换输出yyyy年MM月dd日
	 */
	public static String getDateFormatYMD(String inStrDate) {
		SimpleDateFormat outSdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA); //输出格式
		SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); //输入格式

		try {
			// Only the first ten characters are parsed, so 2017-01-01 00:00:00 becomes
			// 2017年01月01日. Null or strings of nine characters or fewer return an empty string.
			if(!TextUtils.isEmpty(inStrDate)&&inStrDate.length()>9){
				long inDate = inSdf.parse(inStrDate.substring(0,10)).getTime();
				return outSdf.format(new Date(inDate));
			}

			return "";

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return "";
	}



	/**
	 *   输入日期格式为yyyy-MM-dd HH，转换输出yyyy年MM月dd日HH时
	 */
	public static String getPolicyDate(String inStrDate) {
		// The hour is copied as the raw characters at positions 11 and 12, so 2017-01-01 08
		// becomes 2017年01月01日08时.
		if(!TextUtils.isEmpty(inStrDate)&&inStrDate.length()>=13){
			return getDateFormatYMD(inStrDate)+inStrDate.substring(11,13)+"时";
		}
		return "";
	}

	public static String long2YMD(long time){
		DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
		// The argument is taken as seconds since the epoch and multiplied by 1000 before
		// formatting.
		return dateFormat.format(new Date(time*1000));

	}

	public static String dateTrans(String dateDash) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		// On a parse failure the input string is returned unchanged, not an empty string.
		try {
			long time2StampTime = sdf.parse(dateDash).getTime();
			Date date = new Date(time2StampTime);
			return sdf2.format(date);
		} catch (ParseException e) {
		}
		return dateDash;
	}


	public static String dateTrans3(String dateDash) {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

		// Reverse of dateTrans: 2017年01月05日 becomes 2017-01-05, and unparseable input is returned
		// as it was.
		try {
			long time2StampTime = sdf2.parse(dateDash).getTime();
			Date date = new Date(time2StampTime);
			return sdf.format(date);
		} catch (ParseException e) {
		}
		return dateDash;
	}


	public static String dateTrans2(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH", Locale.CHINA);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日HH时", Locale.CHINA);
		// 2017-01-01 08 becomes 2017年01月01日08时. Unparseable input is returned unchanged.
		try {
			long time2StampTime = sdf.parse(date).getTime();
			Date date2 = new Date(time2StampTime);
			return sdf2.format(date2);
		} catch (ParseException e) {
		}
		return date;
	}


	public static String getYesterday(String date) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// The ParsePosition overload returns null instead of throwing, so an unparseable date
		// makes the getTime call below throw NullPointerException.
		Date dataOne = sdf.parse(date, new ParsePosition(0));
		// Steps back a fixed 24 hours from local midnight of the given day and then formats only
		// the date part.
		Date dataTwo = new Date(dataOne.getTime() - ONE_DAY_MILLIONS);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(dataTwo);
	}
	// 2014-10-09
	public static String getTodayDate1() {
		Date data = new Date(System.currentTimeMillis());//取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); // 格式化
		return sdf.format(data);
	}

	// 2014-10-09 14:22
	public static String getTodayDate2() {
		Date data = new Date(System.currentTimeMillis());//取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA); // 格式化
		return sdf.format(data);
	}

	/**
	 * 获取当前日期
	 *
	 * @return 当前日期
	 */
	// 20141001
	public static String getTodayDate() {
		Date data = new Date(System.currentTimeMillis());//取时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA); // 格式化
		return sdf.format(data);
	}

	/**
	 * 获取精确到秒的时间戳
	 */
	// 20141023151426
	public static String getAllTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		return formatter.format(curDate);
	}

	/**
	 * 获得两个时间差(秒)
	 */
	public static long getTwoDifferlong(String start, String end) {
		// Returns the absolute difference in whole seconds between two yyyyMMddHHmmss strings. For
		// 20141023151426 and 20141023151526 it returns 60. It returns 0 if either string fails to
		// parse.
		long res = 0;
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(start));
			long t1 = c.getTimeInMillis();
			c.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(end));
			long t2 = c.getTimeInMillis();
			res = Math.abs((t1 - t2) / 1000);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Same computation as getTwoDifferlong, returned as a decimal string. On a parse failure it
	 * returns "0".
	 */
	public static String getTwoDiffer(String start, String end) {
		long res = 0;
		String result = "0";
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(start));
			long t1 = c.getTimeInMillis();
			c.setTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).parse(end));
			long t2 = c.getTimeInMillis();
			res = Math.abs((t1 - t2) / 1000);
			result = res + "";
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return result;
	}



	public static String longToStr(long start) {
		Date data = new Date(start);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		return sdf.format(data);
	}


	public static String getLateDate(int day) {
		// The 24L forces long arithmetic so large day counts do not overflow int. day 1 gives
		// yesterday's date and a negative day gives a future date.
		Date data = new Date(System.currentTimeMillis() - day * 24L * 60 * 60 * 1000);//取时间

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA); // 格式化
		return sdf.format(data);
	}

	/**
	 * Formats a second count as HH:mm:ss, padding each part to two digits. Anything above 360060
	 * is replaced by the fixed text 99:60:60.
	 */
	public static String showTimer(float t) {
		StringBuffer s = new StringBuffer();
		if (t > 360060) {
			s.append("99:60:60");
			return s.toString();
		}
		// Worked example: t = 3725.5 gives 1 hour, rest 125.5, 2 minutes and 5 seconds, so the
		// output is 01:02:05. Fractions of a second are dropped by the int casts.
		int theTime3 = (int) (t / 3600);// 小时
		float rest = t - theTime3 * 3600;
		int theTime2 = (int) rest / 60;// 分
		int theTime = (int) (rest - theTime2 * 60);// 秒

		if (theTime3 < 10) {
			s.append("0").append(theTime3);
		} else {
			s.append(theTime3);
		}
		s.append(":");
		if (theTime2 < 10) {
			s.append("0").append(theTime2);
		} else {
			s.append(theTime2);
		}
		s.append(":");
		if (theTime < 10) {
			s.append("0").append(theTime);
		} else {
			s.append(theTime);
		}
		return s.toString();
	}

	public static long getMill(String start)//20141218
	{
		// Parses yyyyMMdd with the default locale to local midnight in millis, or returns 0 on
		// failure.
		long time = 0;
		// 注意format的格式要与日期String的格式相匹配
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		try {
			time = sdf.parse(start).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}


	public static long getMills(String start)//20141218
	{
		// Returns 0 when the string cannot be parsed with this pattern. getlasttime relies on this
		// to compare its input with the current time from getAllTime.
		long time = 0;
		// 注意format的格式要与日期String的格式相匹配
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmsss");
		try {
			time = sdf.parse(start).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return time;
	}




	/**
	 * 根据输入日期格式,返回输入日期时间戳
	 *
	 * inStrDate:2017-01-01 00:00:00
	 * format:yyyy-MM-dd HH:mm:ss
	 *
	 */
	public static long getMills(String inStrDate,String format) {
		long time = 0;
		// A null or empty date or pattern returns 0 without parsing. Parse failures also return 0,
		// so 0 cannot tell a bad input apart from the epoch.
		if (TextUtils.isEmpty(inStrDate)||TextUtils.isEmpty(format))
			return time;
		SimpleDateFormat inSdf = new SimpleDateFormat(format); //输入格式
		try {
			time= inSdf.parse(inStrDate).getTime();  // 返回时间戳 	ms单位
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}


	//获取给定时间下一天的日期
	public static String getFormatedDateTime(long time) {

		// Adds a fixed 24 hours to the given millis and formats the result as yyyyMMdd.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		return sDateFormat.format(new Date(time+ONE_DAY_MILLIONS));
	}


	public static String getFormatDateTime(long time) {
		if(TextUtils.isEmpty(String.valueOf(time))) return "";
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		return sDateFormat.format(new Date(time));
	}

	//获取今日时间
	public static String getCurrentDateTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		return sDateFormat.format(new Date(System.currentTimeMillis()));
	}

	//获取本月的时间
	public static String getCurrentDateMonth() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMM", Locale.CHINA);
		return sDateFormat.format(new Date(System.currentTimeMillis()));
	}

	public static String getCurrentTime() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
		return sDateFormat.format(new Date(System.currentTimeMillis()));
	}


	public static String getHour() {
		Date date = new Date();
		SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// Characters 11 and 12 of the formatted yyyy-MM-dd HH:mm:ss string are the two-digit hour,
		// for example 14 from 2017-01-05 14:22:10.
		String mdate = sb.format(date).substring(11, 13);// 时
		return mdate;
	}

	/**
	 * 获取当前是几分
	 */
	public static String getTime() {
		Date date = new Date();
		SimpleDateFormat sb = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		// Characters 14 and 15 are the two-digit minute.
		String mdate = sb.format(date).substring(14, 16);// 分
		return mdate;
	}


	//获取本年的第几周
	public static String getWeekOfYear() {
		// Joins the calendar year with the two-digit week number, so week 5 of 2017 gives 201705.
		// Week numbering follows the default locale's Calendar rules.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int week = c.get(Calendar.WEEK_OF_YEAR);
		String weekofyear = year + "";
		if (week < 10)
			weekofyear = weekofyear + "0" + week;
		else
			weekofyear = weekofyear + week;

		return weekofyear;
	}


	public static Date strToDate(String dBirthday) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// The ParsePosition overload returns null on failure instead of throwing ParseException.
		return sdf.parse(dBirthday, new ParsePosition(0));
	}

	/**
	 * 给定yyyyMMdd格式的日期，返回往后推days天的日期
	 *
	 * @param effectiveDate 起始日期
	 * @param days 天数
	 */
	public static String getNextDay(String effectiveDate, String days) {
		// Any failure returns an empty string. This includes a null Date from strToDate and a
		// non-numeric days value. Example: 20170130 with 3 gives 20170202.
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
			Date d = strToDate(effectiveDate);
			long myTime = (d.getTime() / 1000) + Integer.parseInt(days) * 24 * 60 * 60;
			d.setTime(myTime * 1000);
			String date = sdf.format(d);
			return date;
		} catch (Exception e) {
			return "";
		}
	}

	public static String transData(String data) {
		// Takes a yyyyMMdd string: 20170105 becomes 01月05日. Everything from index 6 to the end is
		// used as the day, and null input throws.
		if (data.length() >= 8) {
			return data.substring(4, 6) + "月" + data.substring(6, data.length()) + "日";
		} else {
			return "";
		}
	}

	public static String ToYearMonthDay(String data) {
		// Null or strings shorter than eight characters give an empty string. 20170105 becomes
		// 2017年01月05日.
		if (data == null || data.length() < 8) {
			return "";
		} else {
			return data.substring(0, 4) + "年" + data.substring(4, 6) + "月" + data.substring(6, data.length()) + "日";
		}
	}


	public static String DashToYearMonthDay(String data) {
		// Expects yyyy-MM-dd. 2017-01-05 splits into three parts and becomes 2017年01月05日. Strings
		// shorter than ten characters return an empty string.
		String[] dataNum = data.split("-");

		if (data.length() < 10) {
			return "";
		} else {
			return dataNum[0] + "年" + dataNum[1] + "月" + dataNum[2] + "日";
		}
	}

	public static String transTime(String data) {
		// Reads hour and minute from a yyyyMMddHHmmss string, so 20170105142210 becomes 14:22.
		if (data != null && data.length() >= 14) {
			return data.substring(8, 10) + ":" + data.substring(10, 12);
		} else {
			return "";
		}
	}

	/**
	 * 获取输入日期的前一秒
	 */
	public static String getBeforeTenSecondTime(String dateTime, int num) {
		// Parses yyyyMMddHHmmss and goes back 1000 ms, so 20170101000000 becomes 20161231235959.
		// Returns null if parsing fails.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		String dateReturn = null;
		try {
			Date d = sdf.parse(dateTime);
			long myTime = d.getTime() - 1000;
			dateReturn = sdf.format(new Date(myTime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateReturn;
	}

	/**
	 * 传入yyyyMMddHHmmss时间转换成yyyy-MM-dd HH:mm:ss格式
	 */
	public static String getNewFormatTime(String dateTime) {
		// Returns null, not an empty string, when the input cannot be parsed.
		String newDateTime = null;
		SimpleDateFormat sdfIn = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		try {
			long time2StampTime = sdfIn.parse(dateTime).getTime();
			Date date2 = new Date(time2StampTime);
			newDateTime = sdfOut.format(date2);

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return newDateTime;
	}

	/**
	 * 将字符串转为时间戳
	 */
	public static long timeToss(String user_time) {
		// Parse failures are swallowed without logging and give 0.
		long times = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
		Date d = null;
		try {
			d = sdf.parse(user_time);
			times = d.getTime();
		} catch (ParseException e) {
		}
		return times;

	}

	/**
	 * 将字符串转为时间戳
	 */
	public static long timeToss_yyyy_mm_dd(String user_time) {
		// Parses yyyy-MM-dd to local midnight in millis. An unparseable string returns 0 silently.
		long times = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Date d = null;
		try {
			d = sdf.parse(user_time);
			times = d.getTime();
		} catch (ParseException e) {
		}
		return times;

	}


	/**
	 * 根据传入时间比较，返回昨天前天之类
	 *
	 * @param time 传入时间
	 */
	@SuppressWarnings("unused")
	public static String getlasttime(String time) {

		String lasttime = "";
		// Strings of eleven characters or fewer return an empty string. Otherwise the yyyyMMddHHmm
		// prefix is read, and non-digit minute characters make Integer.parseInt throw.
		if (time.length() > 11) {
			// time has at least 12 characters here, because this parse runs inside the length
			// check.
			int sig = Integer.parseInt(time.substring(10, 12));
			String timed = time.substring(0, 8);
			String timeh = time.substring(8, 10);
			String currenth = getHour();
			long minute = 0;

			// Each branch condition reads the clock again through getAllTime. Elapsed time is
			// truncated by integer division, and a time in the future gives a negative value,
			// which lands in the 刚刚 branch.
			if ((getMills(getAllTime()) - getMills(time)) / 1000 / 60 < 3) {
				lasttime = "刚刚";
			} else if ((getMills(getAllTime()) - getMills(time)) / 1000 / 60 > 2
					&& (getMills(getAllTime()) - getMills(time)) / 1000 / 60 < 60) {
				// Between 3 and 59 whole minutes, for example 45, the label is 45分钟前.
				minute = (getMills(getAllTime()) - getMills(time)) / 1000 / 60;
				lasttime = minute + "分钟前";
			} else if ((getMills(getAllTime()) - getMills(time)) / 1000 / 60 / 60 > 0
					&& (getMills(getAllTime()) - getMills(time)) / 1000 / 60 / 60 < 12) {
				// From 1 to 11 whole hours, so 90 minutes elapsed gives 1小时前.
				lasttime = ((getMills(getAllTime()) - getMills(time)) / 1000 / 60 / 60)  + "小时前";
			} else if ((getMills(getAllTime()) - getMills(time)) / 1000 / 60 / 60 >= 12
					&& (getMills(getAllTime()) - getMills(time)) / 1000 / 60 / 60 < 24) {
				// For 12 to 23 hours elapsed, the label depends on whether the input's yyyyMMdd
				// midnight equals today's midnight.
				if (getMill(getCurrentDateTime()) - getMill(timed) == 0) {
					lasttime = "今天 " + transTime(time);
				} else {
					lasttime = "昨天 " + transTime(time);
				}
			} else if ((getMills(getAllTime()) - getMills(time)) / 1000 / 60 / 60 >= 24
					&& (getMills(getAllTime()) - getMills(time)) / 1000 / 60 / 60 < 48) {
				// Within 24 to 47 hours, only an input day exactly one fixed day before today's
				// midnight is labelled 昨天. Anything else is labelled 前天.
				if (getMill(getCurrentDateTime()) - getMill(timed) == ONE_DAY_MILLIONS) {
					lasttime = "昨天 " + transTime(time);
				} else {
					lasttime = "前天 " + transTime(time);
				}

			} else if ((getMills(getAllTime()) - getMills(time)) / 1000 / 60 / 60 >= 48
					&& (getMills(getAllTime()) - getMills(time)) / 1000 / 60 / 60 < 72) {
				// Within 48 to 71 hours, an input day exactly two fixed days back is labelled 前天.
				// Otherwise month, day and time are shown.
				if (getMill(getCurrentDateTime()) - getMill(timed) == ONE_DAY_MILLIONS * 2) {
					lasttime = "前天 " + transTime(time);
				} else {
					lasttime = transData(timed) + transTime(time);
				}

			} else {
				// At 72 hours or more the label is the month and day plus HH:mm, for example
				// 01月05日14:22.
				lasttime = transData(timed) + transTime(time);
			}
		}
		return lasttime;
	}

	public static String transDataNew(String data) {
		String lasttime = "";
		String currdate = getCurrentDateTime();
		// Only dates in the current year and month are compared by day number: with today
		// 20170315, 20170315 gives 今天 and 20170314 gives 昨天. Dates in other months, and other day
		// differences, go to transData.
		if (data.length() >= 8) {
			String datemonth = data.substring(0, 6);
			int dateday = Integer.parseInt(data.substring(6, 8));
			if (currdate.substring(0, 6).equals(datemonth)) {

				int day = Integer.parseInt(currdate.substring(6, 8)) - dateday;
				if (day == 0) {
					lasttime = "今天";
				} else if (day == 1) {
					lasttime = "昨天";
				} else {
					lasttime = transData(data);
				}
			} else {
				lasttime = transData(data);
			}

		} else {
			lasttime = "";
		}
		return lasttime;
	}


	/***
	 *
	 *把秒数换算成几小时几分钟的方法
	 */
	public static String transHourAndMin(int minute) {
		StringBuilder time = new StringBuilder();
		int hour = minute / 60;
		if (hour > 60) {
			time.append(hour / 60).append("小时").append(hour % 60).append("分钟");
		} else {
			time.append(hour).append("分钟");
		}
		return time.toString();
	}

	/**
	 * 将yyyyMMdd字符串转为日期
	 */
	public static Date parse(String user_time) {
		Date d = null;
		// Parses yyyyMMdd. It logs and returns null on failure.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		try {
			d = sdf.parse(user_time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return d;
	}

	public static String timestamp2date(Timestamp time, String fmt) {
		String s = "";
		// Uses the default locale. Any exception during formatting, such as an invalid pattern or
		// a null timestamp, gives an empty string.
		DateFormat dateFormat = new SimpleDateFormat(fmt);
		try {
			s = dateFormat.format(time);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}

	public static Timestamp nextDayTimestamp(Timestamp source) {
		// Adds a fixed 24 hours in milliseconds to the source timestamp.
		Long time = source.getTime() + TimeUtil.ONE_DAY_MILLIONS;
		return new Timestamp(time);
	}


	public static String getCurrentData() {

		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		String getmonth = "" + month;
		String getdate = "" + date;
		// Month and day are zero-padded to two digits, so 5 March 2017 becomes 2017-03-05.
		if (Integer.parseInt(getmonth) < 10) {
			getmonth = "0" + getmonth;
		}
		if (Integer.parseInt(getdate) < 10) {
			getdate = "0" + getdate;
		}

		String currentDate = year + "-" + getmonth + "-" + getdate;
		return currentDate;
	}


	public static String getCurrentData3() {

		Calendar calendar = Calendar.getInstance();

		calendar.add(Calendar.MONTH, -6);
		int year = calendar.get(Calendar.YEAR);
		// The date is moved back six months first, so year and month stay valid early in the
		// year. The day is clamped to the length of the target month.
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		String getmonth = "" + month;
		String getdate = "" + date;
		if (Integer.parseInt(getmonth) < 10) {
			getmonth = "0" + getmonth;
		}
		if (Integer.parseInt(getdate) < 10) {
			getdate = "0" + getdate;
		}
		String currentDate = year + "-" + getmonth + "-" + getdate;
		return currentDate;
	}

	public static String getCurrentData4() {

		Calendar calendar = Calendar.getInstance();

		// Only the year number is decreased. Month and day are today's and are not checked against
		// the earlier year's calendar.
		int year = calendar.get(Calendar.YEAR) - 1;
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		String getmonth = "" + month;
		String getdate = "" + date;
		if (Integer.parseInt(getmonth) < 10) {
			getmonth = "0" + getmonth;
		}
		if (Integer.parseInt(getdate) < 10) {
			getdate = "0" + getdate;
		}
		String currentDate = year + "-" + getmonth + "-" + getdate;
		return currentDate;
	}

	public static String getCurrentData2() {

		Calendar calendar = Calendar.getInstance();

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DATE);
		String getmonth = "" + month;
		String getdate = "" + date;
		if (Integer.parseInt(getmonth) < 10) {
			getmonth = "0" + getmonth;
		}
		if (Integer.parseInt(getdate) < 10) {
			getdate = "0" + getdate;
		}
		String currentDate = year + "-" + getmonth + "-" + getdate;
		return currentDate;
	}

	public static String getFutureDate(long baseDate, int timeLong) {
		// 基准时间加上timeLong天，输出yyyy-MM-dd
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String date;

		long time2 = baseDate;
		// The 24L keeps the multiplication in long. Adding 31 days to local midnight of 2017-01-01
		// gives 2017-02-01, and a negative timeLong moves backwards.
		long time3 = timeLong * 24L * 60 * 60 * 1000;
		long time4 = time2 + time3;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time4);
		date = sdf1.format(c.getTimeInMillis());
		return date;
	}

	public static String getCurrentDateTime1() {
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		return sDateFormat.format(new Date(System.currentTimeMillis()));
	}


	public static String getWeekByDateString(String dateString) {
		String[] weekOfDays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六",};
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
			Date date = sdf.parse(dateString);
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes the
			// array directly. Returns null if the date cannot be parsed.
			int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
			if (dayOfWeek < 0) {
				dayOfWeek = 0;
			}
			return weekOfDays[dayOfWeek];
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * 获取当日0点时间戳毫秒
	 */
	public static long getCurrZeroTime() {

		Date currData = new Date(System.currentTimeMillis());//取时间
		Calendar currCalendar = Calendar.getInstance();
		currCalendar.setTime(currData);

		// Clearing hour, minute, second and millisecond leaves local midnight at the start of
		// today.
		currCalendar.set(Calendar.HOUR_OF_DAY, 0);
		currCalendar.set(Calendar.SECOND, 0);
		currCalendar.set(Calendar.MINUTE, 0);
		currCalendar.set(Calendar.MILLISECOND, 0);
		long currMilli = currCalendar.getTimeInMillis();
		return currMilli;
	}

	/**
	 * 根据输入日期格式,返回输入日期时间戳
	 *
	 * inStrDate:2017-01-01 00:00:00
	 * format:yyyy-MM-dd HH:mm:ss
	 * 只支持该格式
	 *
	 */
	public static long getDateUnix(String inStrDate) {
		long time = 0;
		SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA); //输入格式
		try {
			// Null, empty or short strings of nine characters or fewer skip parsing and return 0.
			// Parse failures also return 0.
			if (!TextUtils.isEmpty(inStrDate) && inStrDate.length() > 9) {
				time = inSdf.parse(inStrDate).getTime();  // 返回时间戳 	ms单位
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return time;
	}

	/**
	 * 根据输入日期格式,返回输入日期yyyy-MM-dd
	 *
	 * inStrDate:2017-01-01 00:00:00
	 * format:yyyy-MM-dd HH:mm:ss
	 * 只支持该格式
	 *
	 */
	public static String getDateYmd(String inStrDate) {
		SimpleDateFormat inSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA); //输入格式
		SimpleDateFormat outSdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA); //输出格式
		try {
			// Drops the time of day: 2017-01-01 08:30:00 becomes 2017-01-01. Unparseable input
			// returns an empty string.
			long inDate = inSdf.parse(inStrDate).getTime();
			return outSdf.format(new Date(inDate));

		} catch (ParseException e) {
			e.printStackTrace();
			return ""; //输入日期不正确
		}
	}

	/**
	 * 返回简短的时间展示：今天显示时分，昨天显示"昨天"加时分，其余显示年月日
	 */
	public static String getShortTime(String inStrDate) {
		// Parses with the default locale. The result looks like 14:22 for today, 昨天14:22 for
		// yesterday, or 2017年01月05日 otherwise.
		SimpleDateFormat inStrDateFormat_Long = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String inStrDateString;
		try {
			Date inDate = inStrDateFormat_Long.parse(inStrDate);
			// The same calendar day as now, or the calendar day before it, each within the
			// matching year, gets the short form. Any other date falls through to the full date.
			Date now = new Date();
			Calendar yesterday = Calendar.getInstance();
			yesterday.setTime(now);
			yesterday.add(Calendar.DATE, -1);
			int flag = calculateDayStatus(inDate, now);
			if (flag == 0 && isSameYear(inDate, now)) {
				inStrDateString = android.text.format.DateFormat.format("HH:mm", inDate).toString();
			} else if (calculateDayStatus(inDate, yesterday.getTime()) == 0
					&& isSameYear(inDate, yesterday.getTime())) {
				inStrDateString = "昨天" + android.text.format.DateFormat.format("HH:mm", inDate);
			} else {
				inStrDateString = android.text.format.DateFormat.format("yyyy年MM月dd日", inDate).toString();
			}
		} catch (ParseException e) {
			e.printStackTrace();
			return "";
		}
		return inStrDateString;
	}

	/**
	 * 判断两个日期是否为同一年
	 */
	public static boolean isSameYear(Date dateA, Date dateB) {
		// Compares only the YEAR fields of two Calendar views of the dates in the default time
		// zone.
		Calendar calDateA = Calendar.getInstance();
		calDateA.setTime(dateA);
		int yearA = calDateA.get(Calendar.YEAR);

		Calendar calDateB = Calendar.getInstance();
		calDateB.setTime(dateB);
		int yearB = calDateB.get(Calendar.YEAR);

		return yearA == yearB;
	}

	/**
	 * 计算日期差
	 */
	public static int calculateDayStatus(Date selectedDate, Date nowDate) {
		// Returns the difference in day-of-year numbers, which is only a day count when both dates
		// are in the same year. For 1 January against 31 December of a 365-day year it gives 1 -
		// 365 = -364.
		Calendar c = Calendar.getInstance();
		c.setTime(selectedDate);
		int dateA = c.get(Calendar.DAY_OF_YEAR);

		Calendar nowCanlendar = Calendar.getInstance();
		nowCanlendar.setTime(nowDate);
		int dateB = nowCanlendar.get(Calendar.DAY_OF_YEAR);

		return dateA - dateB;
	}

	/**
	 * 获取比较结果  结束日期 》= 开始日期  true; 否则false
	 * 日期格式为yyyy-MM-dd
	 */
	public static boolean compare(String start,String end){
		try{
			// Returns true when end is on or after start, so equal dates give true. Either string
			// failing to parse gives false.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dt1 = sdf.parse(start);
			Date dt2 = sdf.parse(end);
			return dt2.getTime() - dt1.getTime()>=0;
		}catch (ParseException e){
			e.printStackTrace();
			return false;
		}
	}


	/**
	 * 获取比较结果 按日比较-----date1<=date2  true; 否则false
	 */
	public static boolean compare(Date date1,Date date2){
		long t1 = 0;
		long t2 = 0;
		// Formatting to yyyy-MM-dd and parsing back drops the time of day, so two instants on the
		// same local day compare as equal and return true.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		String start = sdf.format(date1);
		String end = sdf.format(date2);
		try{
			Date dt1 = sdf.parse(start);
			Date dt2 = sdf.parse(end);
			t1 = dt1.getTime();
			t2 = dt2.getTime();
		}catch (ParseException e){
			e.printStackTrace();
			return false;
		}
		return t1-t2<=0;
	}

	/**
	 * 获取比较结果 小于-----start<enddate  true; 否则false
	 */
	public static boolean compare(String start,Date enddate){
		long t1 = 0;
		long t2 = 0;
		// start is read as local midnight and compared with the full instant of enddate. For
		// 2017-01-05 against 2017-01-05 08:00 it returns true, and against exactly midnight it
		// returns false.
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dt1 = sdf.parse(start);
			t1 = dt1.getTime();
			t2 = enddate.getTime();
		}catch (ParseException e){
			e.printStackTrace();
			return false;
		}
		return t1-t2<0;
	}
	/**
	 * 获取比较结果 小于-----startdate<end  true; 否则false
	 */
	public static boolean compare(Date startdate,String end){
		long t1 = 0;
		long t2 = 0;
		// Compares the full instant of startdate with local midnight of end, using a strict
		// less-than.
		try{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date dt1 = sdf.parse(end);
			t1 = startdate.getTime();
			t2 = dt1.getTime();
		}catch (ParseException e){
			e.printStackTrace();
			return false;
		}
		return t1-t2<0;
	}


	/**
	 * Builds an age string from a yyyy-MM-dd birth date, ignoring anything after the first space.
	 * Years, months and days appear only when positive.
	 */
	@SuppressWarnings("deprecation")
	public static String getAgeDetail(String birth) {
		//Calenadar字段从1开始,其他从0开始
		int n = birth.indexOf(" ");
		if (n != -1) {
			birth = birth.substring(0, n);
		}
		String[] item = birth.split("-");
		GregorianCalendar gc = new GregorianCalendar(Integer.valueOf(item[0]), Integer.valueOf(item[1]) - 1, Integer.valueOf(item[2]));
		int da, db, ma, mb, ya, yb, dm, mm, ym;
		Calendar now = Calendar.getInstance();
		da = now.get(Calendar.DATE);
		db = gc.get(Calendar.DATE);
		dm = da - db;
		ma = now.get(Calendar.MONTH);
		mb = gc.get(Calendar.MONTH);
		mm = ma - mb;
		ya = now.get(Calendar.YEAR);
		yb = gc.get(Calendar.YEAR);
		ym = ya - yb;
		// A negative day difference borrows one month and adds the length of the previous month.
		// Born 2015-03-20 and checked on 2017-01-10: dm = -10 becomes 21, using December's 31
		// days, and mm drops from -2 to -3.
		if (dm < 0) {
			--mm;
			now.add(Calendar.MONTH, -1);
			dm += now.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		// A negative month count borrows a year. Continuing the example, mm becomes 9 and ym
		// becomes 1, so the result is 1岁9个月21天.
		if (mm < 0) {
			mm = (mm + 12) % 12;
			--ym;
		}
		StringBuffer sb = new StringBuffer();
		if (ym > 0) {
			sb.append(ym + "岁");
		}
		if (mm > 0) {
			sb.append(mm + "个月");
		}
		if (dm > 0) {
			sb.append(dm + "天");
		}

		// All three parts zero means the birth date is today.
		if (ym == 0 && mm == 0 && dm == 0) {
			sb.append("今日出生");
		}

		// A negative year count, meaning a birth date in the future, replaces the whole result
		// with 出生日期错误.
		if (ym < 0) {
			sb.delete(0, sb.length());
			sb.append("出生日期错误");
		}

		return String.valueOf(sb);
	}

	/**
	 * Returns whole years using the same borrowing as getAgeDetail. The literal string "null" and
	 * an empty string give 0, while a null reference throws on equals.
	 */
	@SuppressWarnings("deprecation")
	public static int getAge(String birth) {
		//Calenadar字段从1开始,其他从0开始
		if (birth.equals("null") || birth.equals("")) {
			return 0;
		}
		int n = birth.indexOf(" ");
		if (n != -1) {
			birth = birth.substring(0, n);
		}
		String[] item = birth.split("-");
		GregorianCalendar gc = new GregorianCalendar(Integer.valueOf(item[0]), Integer.valueOf(item[1]) - 1, Integer.valueOf(item[2]));
		int da, db, ma, mb, ya, yb, dm, mm, ym;
		Calendar now = Calendar.getInstance();
		da = now.get(Calendar.DATE);
		db = gc.get(Calendar.DATE);
		dm = da - db;
		ma = now.get(Calendar.MONTH);
		mb = gc.get(Calendar.MONTH);
		mm = ma - mb;
		ya = now.get(Calendar.YEAR);
		yb = gc.get(Calendar.YEAR);
		ym = ya - yb;
		// The day and month borrows mirror getAgeDetail, so the year count drops by one until the
		// birthday has been reached in the current year.
		if (dm < 0) {
			--mm;
			now.add(Calendar.MONTH, -1);
			dm += now.getActualMaximum(Calendar.DAY_OF_MONTH);
		}
		if (mm < 0) {
			mm = (mm + 12) % 12;
			--ym;
		}

		return ym;
	}


}
