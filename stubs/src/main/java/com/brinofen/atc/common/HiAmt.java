/* Stand-in for the transaction platform's money amount: immutable, over BigDecimal at scale 2. */
package com.brinofen.atc.common;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class HiAmt implements Comparable<HiAmt> {
	private final BigDecimal value;

	public HiAmt(int amt) {
		this(BigDecimal.valueOf(amt));
	}

	public HiAmt(String amt) {
		this(new BigDecimal(amt.trim()));
	}

	private HiAmt(BigDecimal amt) {
		value = amt.setScale(2, RoundingMode.HALF_UP);
	}

	public HiAmt add(HiAmt[] amts) {
		BigDecimal sum = value;
		for (HiAmt amt : amts)
			sum = sum.add(amt.value);
		return new HiAmt(sum);
	}

	public HiAmt sub(HiAmt amt) {
		return new HiAmt(value.subtract(amt.value));
	}

	public HiAmt min(HiAmt amt) {
		return compareTo(amt) <= 0 ? this : amt;
	}

	@Override
	public int compareTo(HiAmt amt) {
		return value.compareTo(amt.value);
	}

	@Override
	public String toString() {
		return value.toPlainString();
	}
}
