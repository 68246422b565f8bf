/*
 * Enumerates eight select actions, each with a code from 0 to 7 and two descriptions: one in
 * inventoried-flag terms, the other in SL-flag terms.
 */
package rfid.reader.config;

public enum MatchAction
{
	AB(0, "Matching is Inventoried A and Not-Matching is Inventoried B", "Matching is Assert SL and Not-Matching is Deassert SL"),
	AN(1, "Matching is Inventoried A and Not-Matching is Do Nothing", "Matching is Assert SL and Not-Matching is Do Nothing"),
	NB(2, "Matching is Do Nothing and Not-Matching is Inventoried B", "Matching is Do Nothing and Not-Matching is Deassert SL"),
	MN(3, "Matching is Invert Session and Not-Matching is Do Nothing", "Matching is Negate SL and Not-Matching is Do Nothing"),
	BA(4, "Matching is Inventoried B and Not-Matching is Inventoried A", "Matching is Deassert SL and Not-Matching is Assert SL"),
	BN(5, "Matching is Inventoried B and Not-Matching is Do Nothing", "Matching is Deassert SL and Not-Matching is Do Nothing"),
	NA(6, "Matching is Do Nothing and Not-Matching is Inventoried A", "Matching is Do Nothing and Not-Matching is Assert SL"),
	NM(7, "Matching is Do Nothing and Not-Matching is Invert Session", "Matching is Do Nothing and Not-Matching is Negate SL");
	
	private static final MatchAction[] ALL_ACTIONS = MatchAction.values();
	
	private final int value;
	/**
	 * This is the text toString() returns, so lists built from this enum show the inventoried-flag
	 * wording.
	 */
	private final String selectDesc;
	/**
	 * Wording for the same action when the SL flag is the target, e.g. for AB: assert SL on a
	 * match and deassert it otherwise.
	 */
	private final String statesDesc;
	MatchAction(int value, String selectDesc, String statesDesc)
	{
		this.value = value;
		this.selectDesc = selectDesc;
		this.statesDesc = statesDesc;
	}
	
	public int getCode()
	{
		return value;
	}
	
	@Override
	public String toString()
	{
		return selectDesc;
	}
}
