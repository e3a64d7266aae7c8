/*
 * Validates a seven-field, cron-like schedule string for "day" or "week" mode. isPassValidation
 * checks the fields in order and stops at the first failure, leaving a message for getMsg.
 * isAllDigits, isInRange and isValidStep do the per-field checks, and a call to isInRange must
 * follow isAllDigits.
 */
package com.torrerio.geoprocessor.jobscheduling.util;

import java.util.Calendar;

/**
 * 定义自定义模式表达式的验证类
 * 
 */
public class ValidationCustomExpression
{
	private static final String DAY_MODE = "day";
	private static final String WEEK_MODE = "week";
	private String expression = "";
	private String mode = "";
	private String message = "";

	// 模式代表使用何种方式（按天或者每周）使用表达式
	public ValidationCustomExpression(String expression, String mode)
	{
		this.expression = expression;
		this.mode = mode;
	}

	// 验证的设计规则
	// 1、最左侧的是秒、秒的取值范围0---59
	// 2、第二个是分、分的取值范围0---59
	// 3、第三个是小时，小时的取值范围0---23
	// 4、第四个是日期，按天模式下格式为：起始日/间隔（1---31/1---999），其他模式下为1---31的数字
	// 5、第五个是月、使用数字，取值范围1---12
	// 6、第六个是周，按周模式下格式为：星期几/间隔（1---7/1---99）
	// 7、第七个是年份,，格式为：* 或者 不小于当前年份的四位数年份
	public boolean isPassValidation()
	{
		if (!this.mode.equals("day") && !this.mode.equals("week"))
		{
			this.message = "不支持的验证模式";
			return false;
		}
		if ((this.expression == null) || (this.expression.length() <= 0))
		{
			this.message = "缺少创建触发器所需要的表达式";
			return false;
		}
		// Fields are split on single spaces, so a double space yields an empty field and a
		// different count. For example, "0 30 8 1/2 5 3 *" gives seven fields.
		String[] str = this.expression.split(" ");
		if (str.length != 7)
		{
			this.message = "表达式包含数值长度不正确";
			return false;
		}
		String sec = str[0];
		String min = str[1];
		String hour = str[2];
		String date = str[3];
		String month = str[4];
		String week = str[5];
		String year = str[6];
		// 依次验证各个表达式的值是否合法
		if (this.isAllDigits(sec) && this.isInRange(sec, 0, 59))
		{
		}
		else
		{
			this.message = "秒位无效";
			return false;
		}
		if (this.isAllDigits(min) && this.isInRange(min, 0, 59))
		{
		}
		else
		{
			this.message = "分位无效";
			return false;
		}
		if (this.isAllDigits(hour) && this.isInRange(hour, 0, 23))
		{
		}
		else
		{
			this.message = "时位无效";
			return false;
		}
		if (this.isAllDigits(month) && this.isInRange(month, 1, 12))
		{
		}
		else
		{
			this.message = "月位无效";
			return false;
		}

		// "*" is replaced by the current year, so it always passes the range check below.
		if (year.equals("*"))
		{
			Calendar cale = Calendar.getInstance();
			Integer currentYear = cale.get(Calendar.YEAR);
			year = String.valueOf(currentYear);
		}

		Calendar cale = Calendar.getInstance();
		Integer currentYear = cale.get(Calendar.YEAR);
		// Four-digit years from the current year up to 9999 pass; earlier years fail.
		if (this.isAllDigits(year) && this.isInRange(year, currentYear, 9999))
		{
		}
		else
		{
			this.message = "年位无效";
			return false;
		}

		// In day mode, the week field is not validated.
		if (this.mode.equals("day"))// 按天调度时，日位须为“起始日/间隔”的形式
		{
			if (this.isValidStep(date, "day"))
			{
			}
			else
			{
				this.message = "日位无效";
				return false;
			}
			return true;
		}
		else
		// 其他模式下日位须为1---31的数字
		{
			// In week mode, the date must be a plain day number and the week field must be
			// "weekday/interval", for example "2/1".
			if (this.isAllDigits(date) && this.isInRange(date, 1, 31))
			{
			}
			else
			{
				this.message = "日位无效";
				return false;
			}
			if (this.mode.equals("week"))
			{
				if (this.isValidStep(week, "week"))
				{
				}
				else
				{
					this.message = "周位无效";
					return false;
				}
			}
			else
			{
				if (this.isAllDigits(date) && this.isInRange(date, 1, 7))
				{
				}
				else
				{
					this.message = "周位无效";
					return false;
				}
			}
		}
		return true;
	}

	private boolean isAllDigits(String value)
	{
		// An empty string passes here, and parseInt in isInRange then throws
		// NumberFormatException.
		int stringLen = value.length();
		for (int i = 0; i < stringLen; i++)
		{
			if (Character.isDigit(value.charAt(i)) == false)
			{
				return false;
			}
		}
		return true;
	}

	private boolean isInRange(String value, int lower, int upper)
	{
		// Digit strings beyond the int range also make parseInt throw. Both bounds are inclusive.
		int number = Integer.parseInt(value);
		if ((number >= lower) && (number <= upper))
		{
			return true;
		}
		return false;
	}

	private boolean isValidStep(String expression, String mode)
	{// 验证“起始值/间隔”形式的表达式
		// "1/2" splits into start 1 and interval 2. Anything other than exactly two parts fails.
		String[] values = expression.split("/");
		if (values.length != 2)
		{
			return false;
		}
		else
		{
			if (mode.equals("day"))
			{
				// Parts are checked as digits first, so non-numeric parts return false.
				if (this.isAllDigits(values[0]) && this.isAllDigits(values[1])
						&& this.isInRange(values[0], 1, 31) && this.isInRange(values[1], 1, 999))
				{
					return true;
				}
			}
			else if (mode.equals("week"))
			{
				if (this.isAllDigits(values[0]) && this.isAllDigits(values[1])
						&& this.isInRange(values[0], 1, 7) && this.isInRange(values[1], 1, 99))
				{
					return true;
				}
			}
		}
		return false;
	}

	public String getMsg()
	{
		return this.message;
	}
}
