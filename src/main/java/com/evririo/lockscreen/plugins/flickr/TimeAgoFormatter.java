package com.evririo.lockscreen.plugins.flickr;

import java.util.Calendar;
import java.util.Date;

/**
 * Helper class to convert update date to something human-readable (ie "2 minutes ago")
 */
public class TimeAgoFormatter
{
	/**
	 * Converts the given date to a relative time (n minutes, n hours e.c.t)
	 *
	 * @param date
	 * @return relative time, or absolute string representation (date.toLocaleString()) if no relative date was found. Never null, an
	 *         empty string if the date is null
	 */
	public static String formatTimeAgo(Date date)
	{
		String output = "";
		if (date == null)
		{
			return output;
		}

		Calendar currentDate = Calendar.getInstance();
		Calendar objectDate = Calendar.getInstance();
		objectDate.setTime(date);

		// Each step compares one calendar field, not elapsed time; the first positive difference
		// decides. E.g. 31 Dec 23:59 against 1 Jan 00:01 gives "1 year ago".
		int diff = currentDate.get(Calendar.YEAR) - objectDate.get(Calendar.YEAR);
		if (diff == 1)
		{
			output = diff + " year ago";
		}
		else if (diff > 1)
		{
			output = diff + " years ago";
		}
		else
		{
			diff = currentDate.get(Calendar.MONTH) - objectDate.get(Calendar.MONTH);
			if (diff == 1)
			{
				output = diff + " month ago";
			}
			else if (diff > 1)
			{
				output = diff + " months ago";
			}
			else
			{
				diff = currentDate.get(Calendar.WEEK_OF_MONTH) - objectDate.get(Calendar.WEEK_OF_MONTH);
				if (diff == 1)
				{
					output = diff + " week ago";
				}
				else if (diff > 1)
				{
					output = diff + " weeks ago";
				}
				else
				{
					// Only the day within the week is compared here, because the week fields were
					// equal.
					diff = currentDate.get(Calendar.DAY_OF_WEEK) - objectDate.get(Calendar.DAY_OF_WEEK);
					if (diff == 1)
					{
						output = diff + " day ago";
					}
					else if (diff > 1)
					{
						output = diff + " days ago";
					}
					else
					{
						diff = currentDate.get(Calendar.HOUR_OF_DAY) - objectDate.get(Calendar.HOUR_OF_DAY);
						if (diff == 1)
						{
							output = diff + " hour ago";
						}
						else if (diff > 1)
						{
							output = diff + " hours ago";
						}
						else
						{
							diff = currentDate.get(Calendar.MINUTE) - objectDate.get(Calendar.MINUTE);
							if (diff == 1)
							{
								output = diff + " minute ago";
							}
							else if (diff > 1)
							{
								output = diff + " minutes ago";
							}
							else
							{
								// Reached when every difference is zero or negative, e.g. less
								// than a minute ago or a future date.
								output = date.toLocaleString();
							}
						}
					}
				}
			}
		}

		return output;
	}

}
