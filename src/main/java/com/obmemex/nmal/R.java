package com.obmemex.nmal;

/** Android resources. */
public final class R {
	private R() {
		// Empty
	}

	public static final class string {
		public static final int app_name = 2131558433;

		public static final int progress_dialog_nmal_title = 2131558614;

		public static final int progress_dialog_nmal_message = 2131558613;

		private string() {
			// Empty
		}
	}

	public static final class style {
		public static final int AppBaseTheme = 2131623936;

		public static final int AppTheme = 2131623937;

		private style() {
			// Empty
		}
	}

	public static final class drawable {
		public static final int ic_launcher = 2131165360;

		private drawable() {
			// Empty
		}
	}

}
