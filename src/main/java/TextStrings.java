/**
 * Holds two constant arrays of label strings, five and two long.
 */
public final class TextStrings 
{
	public static final String menuLabels[] = {"新游戏", "继续游戏", "帮  助", "关  于", "退  出"};
	
	public static final String dialogLabels[] = {"确定", "返回"};

}
