package com.drasavia.ads.demo.resources;

public final class R {

	public static final class string {
		public static final int achievement_achievement_1 = 2131427359;

		public static final int achievement_achievement_2 = 2131427360;

		public static final int achievement_achievement_3 = 2131427361;

		public static final int achievement_achievement_4 = 2131427362;

		public static final int achievement_achievement_5 = 2131427363;
		
		public static final int app_id = 2131427365;
				
		public static final int facebook_id = 2131427407;

		public static final int leaderboard_high_levels = 2131427441;
		
		public static final int package_name = 2131427443;
	}
}
