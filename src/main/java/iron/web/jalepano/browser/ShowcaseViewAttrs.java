package iron.web.jalepano.browser;

public final class ShowcaseViewAttrs {
	public static final int[] ShowcaseView =
	{
		0x7f010000,
	};
	public static final int ShowcaseView_backgroundColor = 0; 
	
}
