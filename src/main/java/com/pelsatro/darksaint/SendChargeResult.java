/*
 * Runnable that reports result 1 to the game through DarkSaint.nativeChargeResult.
 */
package com.pelsatro.darksaint;

class SendChargeResult implements Runnable {

	final ChargeCompleteListener outer;

	SendChargeResult(ChargeCompleteListener outer) {
		this.outer = outer;
	}

	public void run() {
		DarkSaint.nativeChargeResult(1);
	}
}
