package proj.unions.general;

public class StringDrivespac
{
	/**
	 * The text with every space (and other white space) driven out.
	 */
	public static String create(String text)
	{
		return text.replaceAll("\\s", "");
	}
}
