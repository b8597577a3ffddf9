package standin.web;

import java.io.IOException;

/**
 * Stands in for the sign-in server (a host that is not rebuilt): it signs any name in, whatever
 * the password, as a free account, one with no paid plan. So the program's subscription checks
 * before desktop and mobile publishing answer "not subscribed" and stop at their upsell notice.
 * <p>
 * POST /forge/signin/ with the fields username and password answers
 * {@code <account registered="true" group="4" desktop="false" mobile="false" expired="false"/>};
 * an empty name is not registered.
 */
final class SignIn
{
	private SignIn()
	{
	}

	static void handle(Exchange ex) throws IOException
	{
		String name = ex.field("username").trim();
		System.out.println("standin sign-in: " + (name.isEmpty() ? "(no name)" : name) + " as a free account");
		ex.sendXml(name.isEmpty() ? "<account registered=\"false\"/>"
			: "<account registered=\"true\" name=\"" + Exchange.xml(name) + "\" group=\"4\" desktop=\"false\" mobile=\"false\" expired=\"false\"/>");
	}
}
