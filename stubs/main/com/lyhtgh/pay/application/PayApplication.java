// Stand-in for the pay SDK's application hook: the stand-in pay server needs no setup.
package com.lyhtgh.pay.application;

import android.content.Context;

public class PayApplication {

	public void a(Context context) {
	}
}
