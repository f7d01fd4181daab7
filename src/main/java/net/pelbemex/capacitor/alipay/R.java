package net.pelbemex.capacitor.alipay;

public final class R {

	private R() {
	}

}
