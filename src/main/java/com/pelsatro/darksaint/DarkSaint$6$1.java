package com.pelsatro.darksaint;

class DarkSaint$6$1 implements Runnable {

	final DarkSaint$6 outer;

	DarkSaint$6$1(DarkSaint$6 this$1) {
		this.outer = this$1;
	}

	public void run() {
		DarkSaint.nativeChargeResult(1);
	}
}
