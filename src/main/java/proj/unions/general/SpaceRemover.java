package proj.unions.general;

public class SpaceRemover
{
	/**
	 * The text with every space (and other white space) taken out.
	 */
	public static String remove(String text)
	{
		return text.replaceAll("\\s", "");
	}
}
