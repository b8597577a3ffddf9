package callera.sw.app.forge;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.Locale;

import callera.core.loc.LanguagePack;
import callera.core.util.net.DownloadHelper;
import callera.core.util.net.NetHelper;
import callera.core.util.net.TransferResult;

public final class ForgeUtil
{
	private static final LanguagePack lang = LanguagePack.get();

	private ForgeUtil()
	{
	}

	/**
	 * A date as the store writes it, "yyyy-MM-dd HH:mm" (or the day alone); null when it is not
	 * one.
	 */
	static Date parseDate(String text)
	{
		try
		{
			return new SimpleDateFormat(text.trim().length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd", Locale.ENGLISH).parse(text.trim());
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * "Today", "Yesterday" or "3 days ago" within a week, else the day, such as "Mar 2, 2024";
	 * "" for no date.
	 */
	public static String convertDateToFriendlyDate(Date date)
	{
		if (date == null)
		{
			return "";
		}

		long days = ChronoUnit.DAYS.between(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
		if (days == 0)
		{
			return lang.get("forge.date.today");
		}
		else if (days == 1)
		{
			return lang.get("forge.date.yesterday");
		}
		else if (days > 1 && days < 7)
		{
			return lang.get("forge.date.days", String.valueOf(days));
		}
		return new SimpleDateFormat("MMM d, yyyy", Locale.ENGLISH).format(date);
	}

	/**
	 * Whether the address answers a HEAD request with success.
	 */
	public static boolean doesURLExist(String url)
	{
		return DownloadHelper.requestHead(NetHelper.newClientBuilder().build(), new DownloadHelper.FileToDownload(url, url, null)).result() == TransferResult.SUCCESS;
	}
}
