public final class TextStrings 
{
	public static final String menuLabels[] = {"新游戏", "继续游戏", "帮  助", "关  于", "退  出"};
	
	public static final String dialogLabels[] = {"确定", "返回"};

	// tables that are built but never read
	static
	{
		String blankText[] = {""};

		String namesAndDialogues[] = {"jjjjjjjjj|jj"};

		String sceneTransitionDialogues[] = 
		{
		"金克拉机读卡杰克伦敦安静的卡拉健康的立法距离，戴假发快乐机读卡龙卷风",
	
		""
		};

		String shopItemLabels[][] = {{"名称", "价格", "数量"}, {"名称", "熟练度", "消耗MP"}};
	}
}
