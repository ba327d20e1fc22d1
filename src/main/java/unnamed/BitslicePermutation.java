/*
 * Applies one fixed, branch-free boolean circuit to the bit slices stored in a shared CipherState,
 * replacing many of them in place. The constructor binds the state, and transform then runs a
 * single straight sequence of AND, OR, XOR and NOT assignments with no loops, branches or calls.
 * These operators act on each bit position separately, so every bit position of the slices runs
 * its own copy of the circuit. The result depends on what the slices held when transform began, so
 * the order in which callers fill the state and call transform decides the output.
 */
package unnamed;

final class BitslicePermutation implements BlockTransform
{
	/**
	 * Every slice that transform reads or writes lives here, so this transform keeps no values of
	 * its own between calls.
	 */
	private CipherState state;

	/**
	 * Keeps the reference rather than a copy. Each transform call changes the same CipherState the
	 * caller holds, and every other holder of it sees the new slices.
	 */
	BitslicePermutation(CipherState cipherState)
	{
		this.state = cipherState;
	}
	
	// Runs the fixed boolean circuit over the bit slices held in the shared state; the byte arrays are not read or written here.
	@Override
	public final void transform(byte[] input, byte[] output)
	{
		// Slots are reused as scratch throughout. A statement's result lasts only until its slot
		// is written again, so moving a statement past a write to a slot it reads changes the
		// outcome. As a per-bit example, slice95 = 0b1010 and slice91 = 0b0110 give 0b1100 here.
		state.slice91 = state.slice95 ^ state.slice91;
		// Clears the bits where slice121 is set. With slice91 = 0b1100 and slice121 = 0b1010,
		// ~0b1010 keeps only bit 2, giving 0b0100. slice121 still holds its value from entry here,
		// because the first write to it comes much later.
		state.slice91 = state.slice91 & ~state.slice121;
		state.slice91 = state.slice28 ^ state.slice91;
		state.slice66 = state.slice91 ^ state.slice66;
		// This is the only read of slice123's entry value. slice123 is overwritten a few
		// statements below and afterwards holds only derived values.
		state.slice66 = state.slice123 & ~state.slice66;
		state.slice66 = state.slice177 ^ state.slice66;
		// slice46 is combined by XOR with its own value from entry. This and the other lines of
		// the form x = y ^ x are where values carried in from before the call enter the result, so
		// the slice must already hold its prior value when transform starts.
		state.slice46 = state.slice66 ^ state.slice46;
		// slice66 is reused at once. The value built in the three statements above now survives
		// only inside slice46, which was just folded with it.
		state.slice66 = state.slice46 & ~state.slice164;
		state.slice177 = state.slice38 & state.slice66;
		state.slice123 = state.slice38 & ~state.slice46;
		state.slice91 = state.slice38 & state.slice46;
		// slice28 is slice46 AND slice164, so the next statement's slice164 & ~slice28 equals
		// slice164 & ~slice46. With both bits 1, slice28 is 1 and slice95 is 0; with slice46 = 0
		// and slice164 = 1, slice95 is 1.
		state.slice28 = state.slice46 & state.slice164;
		state.slice95 = state.slice164 & ~state.slice28;
		state.slice131 = state.slice28 ^ state.slice131;
		state.slice91 = state.slice28 ^ state.slice91;
		// slice33 must take slice91 before the next statement widens it with OR. Swapped, slice33
		// would become slice76 & (slice91 | slice76), which is just slice76.
		state.slice33 = state.slice76 & state.slice91;
		state.slice91 = state.slice91 | state.slice76;
		state.slice185 = state.slice38 & state.slice28;
		state.slice185 = state.slice46 ^ state.slice185;
		state.slice185 = state.slice185 | state.slice76;
		state.slice173 = state.slice28 ^ state.slice173;
		state.slice74 = state.slice76 & state.slice173;
		state.slice74 = state.slice131 ^ state.slice74;
		state.slice85 = state.slice173 | state.slice76;
		state.slice85 = state.slice131 ^ state.slice85;
		state.slice58 = state.slice46 ^ state.slice58;
		state.slice58 = state.slice76 & state.slice58;
		state.slice58 = state.slice173 ^ state.slice58;
		state.slice58 = state.slice58 & ~state.slice30;
		// slice173 becomes slice46 OR slice164 and stays so until it is narrowed below. The
		// products with slice38 that follow all read this OR.
		state.slice173 = state.slice46 | state.slice164;
		state.slice131 = state.slice38 & ~state.slice173;
		state.slice131 = state.slice164 ^ state.slice131;
		state.slice131 = state.slice76 & state.slice131;
		state.slice187 = state.slice38 & state.slice173;
		state.slice187 = state.slice95 ^ state.slice187;
		state.slice94 = state.slice76 | state.slice187;
		state.slice94 = state.slice119 ^ state.slice94;
		state.slice131 = state.slice187 ^ state.slice131;
		state.slice131 = state.slice131 & ~state.slice30;
		// Rebuilds slice38 & slice173, the same product taken into slice187 a few statements
		// earlier, because that copy has since been overwritten. It has to run before slice173 is
		// narrowed on the next statement.
		state.slice187 = state.slice38 & state.slice173;
		// (slice46 | slice164) & ~slice164 reduces to slice46 & ~slice164. slice46 = 1 and
		// slice164 = 0 gives 1, and slice164 = 1 gives 0 whatever slice46 is.
		state.slice173 = state.slice173 & ~state.slice164;
		state.slice187 = state.slice173 ^ state.slice187;
		state.slice187 = state.slice76 | state.slice187;
		state.slice119 = state.slice38 & ~state.slice173;
		state.slice119 = state.slice66 ^ state.slice119;
		state.slice119 = state.slice119 & ~state.slice76;
		// slice99 is the mirror case, slice164 & ~slice46. It is read again further down, after
		// slice173 has been rebuilt, to form another product with slice38.
		state.slice99 = state.slice164 & ~state.slice46;
		// slice6 folds slice99 into its entry value. The result feeds later chains, masked by
		// slice76, until slice6 is rebuilt further down.
		state.slice6 = state.slice99 ^ state.slice6;
		state.slice73 = state.slice6 & ~state.slice76;
		state.slice73 = state.slice123 ^ state.slice73;
		state.slice73 = state.slice30 | state.slice73;
		state.slice73 = state.slice94 ^ state.slice73;
		state.slice94 = state.slice6 & ~state.slice76;
		state.slice94 = state.slice46 ^ state.slice94;
		state.slice94 = state.slice30 | state.slice94;
		state.slice123 = state.slice38 & state.slice99;
		state.slice123 = state.slice173 ^ state.slice123;
		state.slice119 = state.slice123 ^ state.slice119;
		state.slice119 = state.slice30 | state.slice119;
		// slice173 is now slice46 XOR slice164. Every slice38 & ~slice173 computed below, until
		// slice173 is rewritten, sees this same value, so those copies all yield identical bits.
		state.slice173 = state.slice46 ^ state.slice164;
		state.slice177 = state.slice173 ^ state.slice177;
		state.slice185 = state.slice177 ^ state.slice185;
		state.slice58 = state.slice185 ^ state.slice58;
		state.slice185 = state.slice38 & ~state.slice173;
		state.slice185 = state.slice95 ^ state.slice185;
		state.slice187 = state.slice185 ^ state.slice187;
		state.slice119 = state.slice187 ^ state.slice119;
		// Recomputes slice38 & ~slice173 into slice187 because the copy placed in slice185 was
		// replaced on the previous statement.
		state.slice187 = state.slice38 & ~state.slice173;
		state.slice187 = state.slice66 ^ state.slice187;
		state.slice187 = state.slice76 & state.slice187;
		state.slice187 = state.slice6 ^ state.slice187;
		state.slice187 = state.slice187 & ~state.slice30;
		state.slice187 = state.slice74 ^ state.slice187;
		// slice54 here is still its entry value and gates this chain with AND NOT. It keeps that
		// entry value for the early chains until slice54 itself is updated much later.
		state.slice187 = state.slice54 & ~state.slice187;
		state.slice74 = state.slice38 & state.slice173;
		state.slice74 = state.slice66 ^ state.slice74;
		state.slice74 = state.slice74 & ~state.slice76;
		state.slice74 = state.slice28 ^ state.slice74;
		state.slice74 = state.slice74 & ~state.slice30;
		state.slice74 = state.slice85 ^ state.slice74;
		state.slice74 = state.slice74 & state.slice54;
		state.slice74 = state.slice119 ^ state.slice74;
		// slice129 takes in the result of the first chain. The new value then acts as the selector
		// that the next group ANDs or ORs against several slices, each paired with a second slice
		// and gated by slice161.
		state.slice129 = state.slice74 ^ state.slice129;
		// Reads slice143 before replacing it. The value formed here and on the next statement
		// lasts only until slice128 consumes it, after which slice143 is reused for a complement.
		state.slice143 = state.slice143 & state.slice129;
		state.slice143 = state.slice52 ^ state.slice143;
		state.slice52 = state.slice129 & state.slice126;
		state.slice52 = state.slice90 ^ state.slice52;
		state.slice49 = state.slice129 & state.slice49;
		state.slice49 = state.slice8 ^ state.slice49;
		state.slice49 = state.slice161 & state.slice49;
		state.slice60 = state.slice129 | state.slice60;
		state.slice60 = state.slice126 ^ state.slice60;
		state.slice49 = state.slice60 ^ state.slice49;
		// slice38 is still unchanged from entry, because nothing writes it until the slice9 chain
		// much later, so slice49 picks up the entry slice38 here.
		state.slice49 = state.slice49 ^ state.slice38;
		// With slice60 = slice49 & slice64, the next statement's slice64 & ~slice60 equals slice64
		// & ~slice49. slice64 = 1 and slice49 = 1 gives slice60 = 1 and slice126 = 0; slice49 = 0
		// gives slice126 = 1. These statements lay out the AND, AND NOT, XOR and OR of slice49 and
		// slice64 for the slice132 stage to select from.
		state.slice60 = state.slice49 & state.slice64;
		state.slice126 = state.slice64 & ~state.slice60;
		state.slice8 = state.slice49 & ~state.slice64;
		state.slice90 = state.slice14 & state.slice49;
		state.slice74 = state.slice49 ^ state.slice64;
		state.slice119 = state.slice64 | state.slice49;
		state.slice85 = state.slice64 & ~state.slice49;
		// Reads slice128's entry value as the masked operand before overwriting it.
		state.slice128 = state.slice129 & ~state.slice128;
		state.slice128 = state.slice3 ^ state.slice128;
		state.slice128 = state.slice161 & ~state.slice128;
		state.slice128 = state.slice143 ^ state.slice128;
		state.slice24 = state.slice128 ^ state.slice24;
		// (slice24 | slice86) ^ slice86 equals slice24 & ~slice86. slice24 = 1 and slice86 = 0
		// gives 1, while slice86 = 1 gives 0 in either case.
		state.slice128 = state.slice24 | state.slice86;
		state.slice128 = state.slice86 ^ state.slice128;
		state.slice128 = state.slice128 & ~state.slice44;
		// slice143's earlier value was already consumed into slice128, so the slot is free to hold
		// the complement of slice24. For example, slice24 = 0b1100 gives 0b0011 in the low four
		// bits.
		state.slice143 = ~state.slice24;
		state.slice3 = state.slice86 & ~state.slice24;
		state.slice3 = state.slice44 | state.slice3;
		state.slice66 = state.slice86 ^ state.slice24;
		state.slice6 = state.slice66 & state.slice44;
		state.slice185 = state.slice24 | state.slice86;
		state.slice150 = state.slice150 & state.slice129;
		state.slice150 = state.slice168 ^ state.slice150;
		state.slice150 = state.slice161 & ~state.slice150;
		state.slice65 = state.slice129 & ~state.slice65;
		state.slice65 = state.slice17 ^ state.slice65;
		state.slice150 = state.slice65 ^ state.slice150;
		state.slice93 = state.slice150 ^ state.slice93;
		// slice150 and slice65 receive the same expression, so they hold equal bits right after
		// this pair.
		state.slice150 = state.slice93 & ~state.slice122;
		state.slice65 = state.slice93 & ~state.slice122;
		state.slice146 = state.slice146 & state.slice129;
		state.slice146 = state.slice165 ^ state.slice146;
		state.slice146 = state.slice161 & ~state.slice146;
		state.slice146 = state.slice52 ^ state.slice146;
		state.slice42 = state.slice146 ^ state.slice42;
		state.slice146 = state.slice124 & ~state.slice42;
		// slice52's earlier value was consumed by slice146 just above, so the slot can now hold
		// the complement of slice42.
		state.slice52 = ~state.slice42;
		// Repeats slice38 & ~slice173 once more. slice38 and slice173 are still the values seen by
		// the two earlier copies, so this yields the same bits.
		state.slice165 = state.slice38 & ~state.slice173;
		state.slice165 = state.slice164 ^ state.slice165;
		state.slice165 = state.slice165 | state.slice76;
		state.slice165 = state.slice123 ^ state.slice165;
		state.slice131 = state.slice165 ^ state.slice131;
		state.slice187 = state.slice131 ^ state.slice187;
		// First update of slice121. Its entry value was read only at the start of the method, and
		// the gates on slice121 that follow, up to its second XOR near the end, see this new
		// value. The two updates must stay in this order.
		state.slice121 = state.slice187 ^ state.slice121;
		// Reads slice183's entry value before replacing it. slice96, slice142, slice92 and slice48
		// in this group follow the same read-then-replace shape against slice121.
		state.slice183 = state.slice183 & ~state.slice121;
		state.slice183 = state.slice179 ^ state.slice183;
		state.slice179 = state.slice121 | state.slice88;
		state.slice179 = state.slice125 ^ state.slice179;
		state.slice179 = state.slice97 & ~state.slice179;
		state.slice179 = state.slice0 ^ state.slice179;
		state.slice179 = state.slice179 | state.slice83;
		state.slice96 = state.slice96 & ~state.slice121;
		state.slice96 = state.slice138 ^ state.slice96;
		state.slice96 = state.slice97 & ~state.slice96;
		state.slice142 = state.slice121 & ~state.slice142;
		state.slice142 = state.slice163 ^ state.slice142;
		state.slice138 = state.slice88 & ~state.slice121;
		state.slice138 = state.slice163 ^ state.slice138;
		state.slice92 = state.slice121 | state.slice92;
		state.slice92 = state.slice180 ^ state.slice92;
		state.slice92 = state.slice97 & ~state.slice92;
		state.slice92 = state.slice142 ^ state.slice92;
		state.slice48 = state.slice121 | state.slice48;
		state.slice48 = state.slice43 ^ state.slice48;
		state.slice48 = state.slice48 & state.slice97;
		state.slice48 = state.slice138 ^ state.slice48;
		state.slice48 = state.slice48 | state.slice83;
		state.slice48 = state.slice92 ^ state.slice48;
		// slice132 absorbs the result of this group. It then selects among the slice49 and slice64
		// combinations laid out earlier, with slice14 as a second gate.
		state.slice132 = state.slice48 ^ state.slice132;
		// slice48 and slice92 both start from slice132 & ~slice49, and each is then combined with
		// a different term.
		state.slice48 = state.slice132 & ~state.slice49;
		state.slice48 = state.slice85 ^ state.slice48;
		state.slice48 = state.slice14 & state.slice48;
		state.slice92 = state.slice132 & ~state.slice49;
		state.slice92 = state.slice49 ^ state.slice92;
		state.slice48 = state.slice92 ^ state.slice48;
		state.slice138 = state.slice132 & state.slice60;
		state.slice138 = state.slice74 ^ state.slice138;
		state.slice90 = state.slice138 ^ state.slice90;
		state.slice43 = state.slice132 & ~state.slice60;
		state.slice142 = state.slice43 & ~state.slice14;
		state.slice142 = state.slice138 ^ state.slice142;
		state.slice43 = state.slice14 | state.slice43;
		state.slice43 = state.slice92 ^ state.slice43;
		state.slice92 = state.slice132 & ~state.slice119;
		state.slice92 = state.slice119 ^ state.slice92;
		state.slice92 = state.slice92 | state.slice14;
		state.slice138 = state.slice132 & state.slice119;
		state.slice138 = state.slice8 ^ state.slice138;
		state.slice180 = state.slice132 & state.slice49;
		state.slice180 = state.slice74 ^ state.slice180;
		state.slice74 = state.slice132 & ~state.slice64;
		state.slice74 = state.slice64 ^ state.slice74;
		state.slice163 = state.slice132 & ~state.slice64;
		state.slice163 = state.slice163 & ~state.slice14;
		state.slice163 = state.slice74 ^ state.slice163;
		// slice74 is reused. Its previous value was read just above, so the slot now takes
		// slice132 & slice60.
		state.slice74 = state.slice132 & state.slice60;
		state.slice0 = state.slice132 & state.slice85;
		state.slice0 = state.slice64 ^ state.slice0;
		state.slice125 = state.slice132 & ~state.slice60;
		state.slice125 = state.slice85 ^ state.slice125;
		state.slice187 = state.slice132 & state.slice8;
		state.slice131 = state.slice132 & state.slice64;
		state.slice131 = state.slice8 ^ state.slice131;
		state.slice131 = state.slice131 & ~state.slice14;
		state.slice131 = state.slice180 ^ state.slice131;
		state.slice180 = state.slice49 ^ state.slice132;
		state.slice180 = state.slice180 ^ state.slice14;
		state.slice126 = state.slice126 ^ state.slice132;
		state.slice126 = state.slice14 & ~state.slice126;
		state.slice126 = state.slice74 ^ state.slice126;
		state.slice119 = state.slice132 & ~state.slice119;
		state.slice119 = state.slice14 | state.slice119;
		state.slice119 = state.slice0 ^ state.slice119;
		// This is the last read of slice60 as built from slice49 and slice64. From here slice60
		// holds the new chain that ends in slice74 ^ slice60.
		state.slice60 = state.slice132 & state.slice60;
		state.slice60 = state.slice64 ^ state.slice60;
		state.slice60 = state.slice14 & state.slice60;
		state.slice60 = state.slice74 ^ state.slice60;
		// Reads slice88's entry value after the two earlier gates have used it. The XOR with
		// slice121 then feeds slice96.
		state.slice88 = state.slice88 ^ state.slice121;
		state.slice96 = state.slice88 ^ state.slice96;
		state.slice88 = state.slice121 | state.slice181;
		state.slice88 = state.slice18 ^ state.slice88;
		state.slice141 = state.slice88 ^ state.slice141;
		state.slice141 = state.slice141 & ~state.slice83;
		state.slice88 = state.slice182 & ~state.slice121;
		state.slice88 = state.slice184 ^ state.slice88;
		// slice164 is updated here. The early statements used its entry value, and products formed
		// from that value, such as slice28, still carry it after this point. slice88 is then
		// reused to hold the complement.
		state.slice164 = state.slice88 ^ state.slice164;
		state.slice88 = ~state.slice164;
		state.slice18 = state.slice87 & state.slice121;
		state.slice18 = state.slice57 ^ state.slice18;
		state.slice34 = state.slice18 ^ state.slice34;
		// These statements form the two-input functions of slice34 and slice124. slice165 =
		// slice124 & ~(slice34 & slice124) reduces to slice124 & ~slice34, the same bits as
		// slice0, and slice177 = (slice34 | slice124) & ~slice124 equals slice18. With slice34 = 1
		// and slice124 = 0: slice18 = 1, slice0 = 0, slice8 = 0, slice123 = 1 and slice95 = 1.
		state.slice18 = state.slice34 & ~state.slice124;
		state.slice0 = state.slice124 & ~state.slice34;
		state.slice8 = state.slice34 & state.slice124;
		state.slice165 = state.slice124 & ~state.slice8;
		state.slice123 = state.slice34 ^ state.slice124;
		state.slice17 = state.slice123 & state.slice42;
		state.slice168 = ~state.slice34;
		state.slice95 = state.slice34 | state.slice124;
		state.slice177 = state.slice95 & ~state.slice124;
		state.slice157 = state.slice121 | state.slice157;
		state.slice157 = state.slice114 ^ state.slice157;
		state.slice157 = state.slice157 & state.slice97;
		state.slice182 = state.slice121 & ~state.slice182;
		state.slice182 = state.slice184 ^ state.slice182;
		// slice108 takes in slice182's result. The next two statements read it with slice122 and
		// slice93 before slice182 and slice184 are reused.
		state.slice108 = state.slice182 ^ state.slice108;
		state.slice182 = state.slice108 & state.slice122;
		state.slice184 = state.slice108 & ~state.slice93;
		state.slice166 = state.slice121 | state.slice166;
		state.slice166 = state.slice162 ^ state.slice166;
		state.slice144 = state.slice166 ^ state.slice144;
		state.slice141 = state.slice144 ^ state.slice141;
		state.slice20 = state.slice141 ^ state.slice20;
		state.slice19 = state.slice19 & state.slice121;
		state.slice19 = state.slice181 ^ state.slice19;
		state.slice19 = state.slice97 & ~state.slice19;
		state.slice19 = state.slice183 ^ state.slice19;
		state.slice19 = state.slice19 & ~state.slice83;
		state.slice19 = state.slice96 ^ state.slice19;
		// slice135 absorbs this chain. Its new value gates many statements below, starting with
		// the product with slice24.
		state.slice135 = state.slice19 ^ state.slice135;
		state.slice19 = state.slice135 & state.slice24;
		state.slice162 = state.slice162 & ~state.slice121;
		state.slice162 = state.slice70 ^ state.slice162;
		state.slice157 = state.slice162 ^ state.slice157;
		state.slice179 = state.slice157 ^ state.slice179;
		// slice46 here still carries the value folded in at the top of the method, because it is
		// not rewritten until a few statements below.
		state.slice179 = state.slice179 ^ state.slice46;
		state.slice157 = state.slice179 | state.slice44;
		state.slice162 = state.slice179 & state.slice44;
		state.slice70 = ~state.slice179;
		state.slice87 = state.slice121 | state.slice87;
		state.slice87 = state.slice57 ^ state.slice87;
		// slice149 is updated, and slice87 is immediately reused for its complement.
		state.slice149 = state.slice87 ^ state.slice149;
		state.slice87 = ~state.slice149;
		// slice173 still holds slice46 ^ slice164 from earlier, but slice164 has since been
		// updated. This product therefore uses the older XOR, not one with the new slice164.
		state.slice173 = state.slice38 & state.slice173;
		state.slice173 = state.slice99 ^ state.slice173;
		state.slice173 = state.slice76 & state.slice173;
		// Recomputes slice38 & ~slice46 with both operands unchanged since the top, giving the
		// same bits first stored in slice123 and later replaced there. The XOR with slice28, still
		// slice46 & entry slice164, follows.
		state.slice46 = state.slice38 & ~state.slice46;
		state.slice46 = state.slice28 ^ state.slice46;
		state.slice173 = state.slice46 ^ state.slice173;
		state.slice173 = state.slice30 | state.slice173;
		state.slice33 = state.slice46 ^ state.slice33;
		state.slice173 = state.slice33 ^ state.slice173;
		state.slice173 = state.slice54 & ~state.slice173;
		state.slice173 = state.slice58 ^ state.slice173;
		// slice9 takes in this chain. The statements after it lay out combinations of slice9 with
		// slice89 and slice115, gated by slice112 and slice134.
		state.slice9 = state.slice173 ^ state.slice9;
		state.slice173 = state.slice9 | state.slice89;
		state.slice58 = state.slice115 | state.slice173;
		state.slice58 = state.slice9 ^ state.slice58;
		state.slice33 = state.slice173 & state.slice112;
		state.slice173 = state.slice112 & ~state.slice173;
		state.slice173 = state.slice58 ^ state.slice173;
		// slice28 = slice89 & ~(slice89 & ~slice9) reduces to slice89 & slice9. slice89 = 1 and
		// slice9 = 1 gives slice58 = 0 and slice28 = 1; slice9 = 0 gives 0.
		state.slice58 = state.slice89 & ~state.slice9;
		state.slice28 = state.slice89 & ~state.slice58;
		state.slice133 = state.slice58 ^ state.slice133;
		state.slice133 = state.slice133 & ~state.slice112;
		state.slice133 = state.slice158 ^ state.slice133;
		state.slice118 = state.slice58 ^ state.slice118;
		// This overwrites slice38 for the first time, so every earlier read of it saw the entry
		// value. From here it holds slice9 & ~slice89.
		state.slice38 = state.slice9 & ~state.slice89;
		state.slice76 = state.slice112 & ~state.slice38;
		state.slice76 = state.slice118 ^ state.slice76;
		state.slice35 = state.slice76 ^ state.slice35;
		state.slice153 = state.slice38 ^ state.slice153;
		state.slice153 = state.slice112 & ~state.slice153;
		state.slice153 = state.slice28 ^ state.slice153;
		state.slice153 = state.slice134 & ~state.slice153;
		// slice89 | (slice9 & ~slice89) is slice89 | slice9. For slice89 = 0 and slice9 = 1, the
		// AND NOT term supplies the 1.
		state.slice28 = state.slice89 | state.slice38;
		state.slice76 = state.slice9 ^ state.slice89;
		state.slice118 = state.slice76 & ~state.slice115;
		state.slice118 = state.slice76 ^ state.slice118;
		state.slice118 = state.slice118 & state.slice112;
		state.slice118 = state.slice158 ^ state.slice118;
		state.slice118 = state.slice134 & ~state.slice118;
		state.slice118 = state.slice173 ^ state.slice118;
		state.slice118 = state.slice63 | state.slice118;
		state.slice109 = state.slice76 ^ state.slice109;
		state.slice173 = state.slice109 & ~state.slice112;
		state.slice173 = state.slice109 ^ state.slice173;
		state.slice158 = state.slice109 & state.slice112;
		state.slice109 = state.slice112 & ~state.slice109;
		state.slice109 = state.slice58 ^ state.slice109;
		state.slice58 = state.slice115 | state.slice76;
		state.slice58 = state.slice38 ^ state.slice58;
		state.slice58 = state.slice112 & ~state.slice58;
		state.slice38 = state.slice76 ^ state.slice115;
		state.slice33 = state.slice38 ^ state.slice33;
		state.slice153 = state.slice33 ^ state.slice153;
		state.slice118 = state.slice153 ^ state.slice118;
		// slice26 is written only here. With slice135 it drives the long group that follows,
		// combined with slice34, slice124, slice42 and slice95.
		state.slice26 = state.slice118 ^ state.slice26;
		state.slice118 = state.slice135 & ~state.slice26;
		state.slice33 = state.slice26 & state.slice95;
		state.slice38 = state.slice26 & state.slice18;
		state.slice38 = state.slice177 ^ state.slice38;
		state.slice99 = state.slice26 & state.slice34;
		state.slice99 = state.slice123 ^ state.slice99;
		state.slice99 = state.slice99 & state.slice42;
		state.slice57 = state.slice26 ^ state.slice135;
		state.slice96 = state.slice26 & state.slice124;
		state.slice96 = state.slice34 ^ state.slice96;
		state.slice183 = state.slice96 & ~state.slice42;
		state.slice181 = state.slice26 & ~state.slice34;
		state.slice181 = state.slice18 ^ state.slice181;
		state.slice181 = state.slice181 & ~state.slice42;
		state.slice177 = state.slice26 & ~state.slice177;
		state.slice177 = state.slice0 ^ state.slice177;
		state.slice177 = state.slice177 & ~state.slice42;
		state.slice18 = state.slice26 & ~state.slice8;
		state.slice18 = state.slice95 ^ state.slice18;
		state.slice141 = state.slice26 & state.slice124;
		state.slice183 = state.slice141 ^ state.slice183;
		state.slice141 = state.slice26 & ~state.slice165;
		state.slice141 = state.slice123 ^ state.slice141;
		state.slice144 = state.slice42 | state.slice141;
		state.slice166 = state.slice26 & ~state.slice34;
		state.slice166 = state.slice124 ^ state.slice166;
		state.slice114 = state.slice42 | state.slice166;
		// This and the previous statement compute slice42 | slice166 from the same operands, so
		// slice114 and slice166 hold equal bits right after.
		state.slice166 = state.slice42 | state.slice166;
		state.slice0 = state.slice26 & state.slice0;
		state.slice0 = state.slice42 | state.slice0;
		// slice71 = slice135 & ~(slice26 & slice135) reduces to slice135 & ~slice26. slice26 = 0
		// and slice135 = 1 gives 1.
		state.slice175 = state.slice26 & state.slice135;
		state.slice71 = state.slice135 & ~state.slice175;
		state.slice104 = state.slice105 & state.slice175;
		// slice101 = (slice26 | slice135) & ~slice135 equals slice26 & ~slice135, the same bits
		// stored in slice139 two statements later.
		state.slice127 = state.slice26 | state.slice135;
		state.slice101 = state.slice127 & ~state.slice135;
		state.slice139 = state.slice26 & ~state.slice135;
		// slice147 and slice154 start from the same product, and each is extended by a different
		// chain further down.
		state.slice147 = state.slice105 & state.slice139;
		state.slice154 = state.slice105 & state.slice139;
		state.slice156 = state.slice26 & ~state.slice165;
		state.slice156 = state.slice95 ^ state.slice156;
		state.slice0 = state.slice156 ^ state.slice0;
		state.slice144 = state.slice156 ^ state.slice144;
		state.slice156 = state.slice26 & ~state.slice95;
		state.slice156 = state.slice95 ^ state.slice156;
		state.slice156 = state.slice42 | state.slice156;
		state.slice156 = state.slice33 ^ state.slice156;
		state.slice33 = state.slice26 & ~state.slice165;
		state.slice72 = state.slice42 | state.slice33;
		state.slice72 = state.slice141 ^ state.slice72;
		state.slice114 = state.slice33 ^ state.slice114;
		state.slice33 = state.slice26 & ~state.slice123;
		state.slice141 = state.slice33 & ~state.slice42;
		state.slice141 = state.slice18 ^ state.slice141;
		state.slice17 = state.slice33 ^ state.slice17;
		state.slice33 = state.slice26 & ~state.slice124;
		state.slice33 = state.slice124 ^ state.slice33;
		state.slice33 = state.slice33 & ~state.slice42;
		state.slice33 = state.slice96 ^ state.slice33;
		state.slice96 = state.slice26 & ~state.slice34;
		state.slice96 = state.slice123 ^ state.slice96;
		state.slice166 = state.slice96 ^ state.slice166;
		// slice42 is overwritten here. All reads above used the value from its XOR update, and the
		// reads further below see this new value.
		state.slice42 = state.slice96 & ~state.slice42;
		state.slice42 = state.slice38 ^ state.slice42;
		state.slice177 = state.slice96 ^ state.slice177;
		state.slice95 = state.slice26 & state.slice95;
		state.slice95 = state.slice8 ^ state.slice95;
		state.slice146 = state.slice95 ^ state.slice146;
		// slice95's value from the slice26 chain was consumed by slice146 just above, so the slot
		// now takes slice9 & ~slice115.
		state.slice95 = state.slice9 & ~state.slice115;
		state.slice8 = state.slice95 & state.slice112;
		state.slice8 = state.slice134 & state.slice8;
		state.slice8 = state.slice173 ^ state.slice8;
		state.slice8 = state.slice63 | state.slice8;
		state.slice173 = state.slice9 & state.slice89;
		state.slice36 = state.slice173 ^ state.slice36;
		state.slice36 = state.slice36 & state.slice112;
		state.slice173 = state.slice9 & ~state.slice115;
		state.slice173 = state.slice76 ^ state.slice173;
		state.slice58 = state.slice173 ^ state.slice58;
		state.slice58 = state.slice134 & ~state.slice58;
		state.slice58 = state.slice109 ^ state.slice58;
		state.slice58 = state.slice63 & state.slice58;
		state.slice58 = state.slice153 ^ state.slice58;
		// slice30 is updated here; its entry value served as an OR or AND NOT gate in the early
		// chains. The next statements form the two-input functions of slice44 and slice30.
		state.slice30 = state.slice58 ^ state.slice30;
		state.slice58 = state.slice44 ^ state.slice30;
		state.slice153 = state.slice44 & state.slice30;
		state.slice109 = state.slice44 & ~state.slice30;
		// slice30 | (slice44 & ~slice30) is slice30 | slice44, the same bits slice18 takes a few
		// statements below. slice30 = 0 and slice44 = 1 gives 1.
		state.slice173 = state.slice30 | state.slice109;
		state.slice173 = state.slice173 & ~state.slice179;
		// slice96 = slice30 & ~(slice30 & ~slice44) reduces to slice30 & slice44, equal to
		// slice153. slice30 = 1 and slice44 = 0 gives slice76 = 1 and slice96 = 0.
		state.slice76 = state.slice30 & ~state.slice44;
		state.slice96 = state.slice30 & ~state.slice76;
		state.slice38 = state.slice96 & ~state.slice179;
		state.slice123 = state.slice179 | state.slice96;
		state.slice18 = state.slice44 | state.slice30;
		state.slice111 = ~state.slice30;
		state.slice69 = state.slice115 | state.slice9;
		state.slice69 = state.slice28 ^ state.slice69;
		state.slice28 = state.slice112 | state.slice69;
		state.slice28 = state.slice95 ^ state.slice28;
		state.slice28 = state.slice134 & state.slice28;
		state.slice28 = state.slice133 ^ state.slice28;
		state.slice8 = state.slice28 ^ state.slice8;
		// slice40 takes its XOR update, and slice8, whose value was just consumed, now holds its
		// complement.
		state.slice40 = state.slice8 ^ state.slice40;
		state.slice8 = ~state.slice40;
		state.slice36 = state.slice69 ^ state.slice36;
		state.slice36 = state.slice134 & state.slice36;
		state.slice158 = state.slice69 ^ state.slice158;
		state.slice36 = state.slice158 ^ state.slice36;
		state.slice36 = state.slice36 & ~state.slice63;
		state.slice36 = state.slice35 ^ state.slice36;
		state.slice12 = state.slice36 ^ state.slice12;
		state.slice36 = state.slice20 & ~state.slice12;
		state.slice35 = state.slice36 & ~state.slice122;
		state.slice158 = state.slice12 ^ state.slice20;
		// slice28 = (slice12 & ~slice20) | slice20 is slice12 | slice20. slice12 = 1 and slice20 =
		// 0 gives 1 through the AND NOT term.
		state.slice69 = state.slice12 & ~state.slice20;
		state.slice28 = state.slice69 | state.slice20;
		state.slice133 = ~state.slice12;
		state.slice95 = state.slice20 & state.slice12;
		state.slice91 = state.slice46 ^ state.slice91;
		state.slice94 = state.slice91 ^ state.slice94;
		state.slice94 = state.slice54 & state.slice94;
		state.slice94 = state.slice73 ^ state.slice94;
		// slice61 absorbs this chain. The new value selects among slice39, slice136, slice171,
		// slice100, slice186 and others in the long group below, with slice15, slice31 and slice23
		// as extra gates.
		state.slice61 = state.slice94 ^ state.slice61;
		state.slice94 = state.slice61 & ~state.slice100;
		state.slice94 = state.slice136 ^ state.slice94;
		state.slice73 = state.slice61 & ~state.slice39;
		state.slice73 = state.slice1 ^ state.slice73;
		state.slice73 = state.slice73 & ~state.slice15;
		state.slice73 = state.slice81 ^ state.slice73;
		state.slice91 = state.slice61 & ~state.slice39;
		state.slice91 = state.slice39 ^ state.slice91;
		state.slice91 = state.slice31 | state.slice91;
		state.slice46 = state.slice61 & state.slice136;
		state.slice46 = state.slice39 ^ state.slice46;
		state.slice98 = state.slice61 & state.slice171;
		state.slice98 = state.slice155 ^ state.slice98;
		state.slice113 = state.slice98 ^ state.slice113;
		state.slice98 = state.slice61 & ~state.slice136;
		state.slice98 = state.slice1 ^ state.slice98;
		state.slice68 = state.slice61 & state.slice171;
		state.slice91 = state.slice68 ^ state.slice91;
		state.slice91 = state.slice23 & state.slice91;
		state.slice68 = state.slice61 & ~state.slice186;
		state.slice68 = state.slice15 | state.slice68;
		state.slice68 = state.slice46 ^ state.slice68;
		state.slice46 = state.slice61 & ~state.slice100;
		state.slice46 = state.slice155 ^ state.slice46;
		state.slice13 = state.slice61 & state.slice171;
		state.slice13 = state.slice100 ^ state.slice13;
		state.slice13 = state.slice31 | state.slice13;
		state.slice151 = state.slice61 & ~state.slice151;
		state.slice151 = state.slice130 ^ state.slice151;
		// slice159 is updated and then combined with slice86, slice24 and slice44 in the
		// statements that follow.
		state.slice159 = state.slice151 ^ state.slice159;
		state.slice151 = state.slice159 & state.slice86;
		state.slice151 = state.slice151 & ~state.slice24;
		state.slice151 = state.slice86 ^ state.slice151;
		state.slice6 = state.slice151 ^ state.slice6;
		state.slice130 = state.slice86 & ~state.slice159;
		state.slice130 = state.slice130 & ~state.slice24;
		state.slice130 = state.slice86 ^ state.slice130;
		state.slice137 = state.slice159 & ~state.slice86;
		// slice137 ^ (slice137 & ~slice24) is slice137 & slice24. slice137 = 1 and slice24 = 1
		// gives 0 then 1; slice24 = 0 gives 1 then 0.
		state.slice116 = state.slice137 & ~state.slice24;
		state.slice116 = state.slice137 ^ state.slice116;
		state.slice128 = state.slice116 ^ state.slice128;
		state.slice116 = state.slice24 | state.slice137;
		state.slice116 = state.slice86 ^ state.slice116;
		state.slice137 = state.slice24 | state.slice137;
		state.slice79 = state.slice159 | state.slice86;
		state.slice79 = state.slice79 ^ state.slice24;
		state.slice79 = state.slice79 & state.slice44;
		state.slice106 = state.slice159 & ~state.slice24;
		state.slice106 = state.slice86 ^ state.slice106;
		state.slice152 = state.slice44 | state.slice106;
		state.slice152 = state.slice151 ^ state.slice152;
		state.slice151 = state.slice106 & ~state.slice44;
		state.slice151 = state.slice86 ^ state.slice151;
		state.slice79 = state.slice106 ^ state.slice79;
		state.slice106 = ~state.slice159;
		state.slice80 = state.slice159 ^ state.slice86;
		state.slice185 = state.slice80 ^ state.slice185;
		state.slice59 = state.slice44 | state.slice185;
		state.slice59 = state.slice137 ^ state.slice59;
		state.slice185 = state.slice185 & ~state.slice44;
		state.slice137 = state.slice24 | state.slice80;
		state.slice137 = state.slice159 ^ state.slice137;
		state.slice16 = state.slice44 | state.slice137;
		state.slice16 = state.slice86 ^ state.slice16;
		state.slice137 = state.slice44 | state.slice137;
		state.slice137 = state.slice116 ^ state.slice137;
		state.slice116 = state.slice24 | state.slice80;
		state.slice116 = state.slice86 ^ state.slice116;
		// slice86 is written for the first time here, so all earlier reads saw its entry value.
		// slice116 ^ (slice116 & ~slice44) reduces to slice116 & slice44, so slice116 = 1 and
		// slice44 = 0 yields 0.
		state.slice86 = state.slice116 & ~state.slice44;
		state.slice86 = state.slice116 ^ state.slice86;
		state.slice116 = state.slice80 ^ state.slice24;
		state.slice3 = state.slice116 ^ state.slice3;
		state.slice116 = state.slice80 & ~state.slice24;
		state.slice116 = state.slice159 ^ state.slice116;
		state.slice185 = state.slice116 ^ state.slice185;
		state.slice80 = state.slice80 & state.slice44;
		state.slice80 = state.slice66 ^ state.slice80;
		state.slice159 = state.slice159 & ~state.slice44;
		state.slice159 = state.slice130 ^ state.slice159;
		state.slice148 = state.slice61 & ~state.slice148;
		state.slice148 = state.slice172 ^ state.slice148;
		// slice2 takes in slice148's result. It then drives the slice135, slice24 and slice149
		// group below until it is reused as scratch.
		state.slice2 = state.slice148 ^ state.slice2;
		state.slice148 = state.slice105 & state.slice2;
		state.slice148 = state.slice57 ^ state.slice148;
		state.slice172 = state.slice135 & state.slice2;
		state.slice101 = state.slice2 | state.slice101;
		state.slice101 = state.slice118 ^ state.slice101;
		state.slice130 = state.slice2 & ~state.slice24;
		state.slice66 = state.slice130 ^ state.slice135;
		state.slice116 = state.slice135 & state.slice130;
		state.slice116 = state.slice130 ^ state.slice116;
		state.slice116 = state.slice116 & state.slice149;
		state.slice130 = state.slice127 & ~state.slice2;
		state.slice130 = state.slice139 ^ state.slice130;
		state.slice75 = state.slice2 | state.slice71;
		state.slice75 = state.slice10 & ~state.slice75;
		// Reads and extends slice175, which until now held slice26 & slice135.
		state.slice175 = state.slice175 ^ state.slice2;
		state.slice104 = state.slice175 ^ state.slice104;
		state.slice104 = state.slice10 & ~state.slice104;
		state.slice104 = state.slice148 ^ state.slice104;
		// (slice2 | slice127) ^ slice127 equals slice2 & ~slice127. slice2 = 1 and slice127 = 0
		// gives 1; slice127 = 1 gives 0.
		state.slice148 = state.slice2 | state.slice127;
		state.slice148 = state.slice127 ^ state.slice148;
		state.slice147 = state.slice148 ^ state.slice147;
		state.slice147 = state.slice10 & state.slice147;
		state.slice175 = state.slice2 | state.slice24;
		// slice169 = slice175 ^ (slice135 & ~slice175) is slice175 | slice135. slice175 is slice2
		// | slice24 here, so slice169 becomes the OR of all three before slice149 widens it.
		state.slice169 = state.slice135 & ~state.slice175;
		state.slice169 = state.slice175 ^ state.slice169;
		state.slice169 = state.slice149 | state.slice169;
		state.slice116 = state.slice175 ^ state.slice116;
		state.slice120 = state.slice135 & state.slice175;
		state.slice103 = state.slice149 | state.slice175;
		state.slice25 = state.slice135 & state.slice175;
		state.slice25 = state.slice24 ^ state.slice25;
		state.slice169 = state.slice25 ^ state.slice169;
		state.slice169 = state.slice169 & ~state.slice40;
		// slice175 still holds slice2 | slice24, so this AND NOT leaves slice2 & ~slice24. slice2
		// = 1 and slice24 = 1 gives 0.
		state.slice175 = state.slice175 & ~state.slice24;
		state.slice25 = state.slice118 & ~state.slice2;
		state.slice25 = state.slice57 ^ state.slice25;
		state.slice145 = state.slice105 & ~state.slice25;
		state.slice77 = state.slice105 & state.slice25;
		state.slice107 = ~state.slice2;
		state.slice188 = state.slice2 | state.slice127;
		state.slice188 = state.slice71 ^ state.slice188;
		state.slice188 = state.slice105 & state.slice188;
		state.slice188 = state.slice101 ^ state.slice188;
		state.slice101 = state.slice2 | state.slice135;
		state.slice101 = state.slice127 ^ state.slice101;
		state.slice170 = state.slice105 & ~state.slice101;
		state.slice62 = state.slice24 & ~state.slice2;
		state.slice189 = state.slice135 & state.slice62;
		state.slice189 = state.slice189 & ~state.slice149;
		state.slice190 = state.slice149 | state.slice62;
		state.slice190 = state.slice66 ^ state.slice190;
		state.slice66 = state.slice135 & state.slice62;
		state.slice62 = state.slice62 & state.slice149;
		state.slice191 = state.slice139 & ~state.slice2;
		state.slice191 = state.slice10 & ~state.slice191;
		state.slice192 = state.slice2 ^ state.slice24;
		state.slice193 = state.slice192 & ~state.slice149;
		state.slice194 = state.slice135 & ~state.slice192;
		state.slice194 = state.slice24 ^ state.slice194;
		state.slice62 = state.slice194 ^ state.slice62;
		state.slice62 = state.slice40 | state.slice62;
		state.slice62 = state.slice116 ^ state.slice62;
		state.slice66 = state.slice192 ^ state.slice66;
		state.slice193 = state.slice66 ^ state.slice193;
		state.slice193 = state.slice193 & ~state.slice40;
		state.slice66 = state.slice127 & ~state.slice2;
		state.slice66 = state.slice57 ^ state.slice66;
		state.slice66 = state.slice105 & state.slice66;
		state.slice66 = state.slice25 ^ state.slice66;
		state.slice75 = state.slice66 ^ state.slice75;
		state.slice75 = state.slice34 | state.slice75;
		state.slice57 = state.slice57 & ~state.slice2;
		state.slice77 = state.slice57 ^ state.slice77;
		state.slice71 = state.slice2 | state.slice71;
		state.slice71 = state.slice135 ^ state.slice71;
		state.slice66 = state.slice71 | state.slice105;
		state.slice66 = state.slice25 ^ state.slice66;
		state.slice191 = state.slice66 ^ state.slice191;
		state.slice75 = state.slice191 ^ state.slice75;
		state.slice45 = state.slice75 ^ state.slice45;
		state.slice145 = state.slice71 ^ state.slice145;
		state.slice127 = state.slice127 & ~state.slice2;
		state.slice127 = state.slice135 ^ state.slice127;
		state.slice170 = state.slice127 ^ state.slice170;
		state.slice127 = state.slice127 & ~state.slice105;
		state.slice127 = state.slice101 ^ state.slice127;
		state.slice147 = state.slice127 ^ state.slice147;
		state.slice147 = state.slice34 | state.slice147;
		// slice127 becomes slice2 & slice24. The statements that follow read it before it is
		// rebuilt as slice24 & ~slice127.
		state.slice127 = state.slice2 & state.slice24;
		state.slice101 = state.slice149 | state.slice127;
		state.slice101 = state.slice19 ^ state.slice101;
		state.slice101 = state.slice40 | state.slice101;
		state.slice120 = state.slice127 ^ state.slice120;
		state.slice19 = state.slice135 & state.slice127;
		state.slice71 = state.slice40 | state.slice19;
		state.slice101 = state.slice19 ^ state.slice101;
		state.slice19 = state.slice135 & ~state.slice127;
		state.slice19 = state.slice2 ^ state.slice19;
		state.slice19 = state.slice19 & ~state.slice149;
		state.slice19 = state.slice120 ^ state.slice19;
		state.slice120 = state.slice135 & ~state.slice127;
		state.slice120 = state.slice149 | state.slice120;
		state.slice120 = state.slice192 ^ state.slice120;
		state.slice71 = state.slice120 ^ state.slice71;
		state.slice172 = state.slice127 ^ state.slice172;
		state.slice120 = state.slice135 & ~state.slice127;
		state.slice120 = state.slice24 ^ state.slice120;
		state.slice189 = state.slice120 ^ state.slice189;
		state.slice189 = state.slice189 & ~state.slice40;
		state.slice189 = state.slice190 ^ state.slice189;
		// slice24 & ~(slice2 & slice24) is slice24 & ~slice2. With slice24 = 1 and slice2 = 0 it
		// is 1, and the next statement clears those bits from slice135.
		state.slice127 = state.slice24 & ~state.slice127;
		state.slice127 = state.slice135 & ~state.slice127;
		state.slice127 = state.slice175 ^ state.slice127;
		state.slice127 = state.slice149 & ~state.slice127;
		state.slice175 = state.slice135 & state.slice2;
		state.slice175 = state.slice2 ^ state.slice175;
		state.slice175 = state.slice175 & ~state.slice149;
		state.slice175 = state.slice172 ^ state.slice175;
		// slice135 ^ (slice135 & ~slice2) reduces to slice135 & slice2. slice135 = 1 and slice2 =
		// 0 gives 1 then 0.
		state.slice172 = state.slice135 & ~state.slice2;
		state.slice172 = state.slice135 ^ state.slice172;
		// slice24 is reused as scratch here. Its updated value was read for the last time in the
		// preceding statements.
		state.slice24 = state.slice172 & ~state.slice105;
		state.slice24 = state.slice148 ^ state.slice24;
		state.slice24 = state.slice10 & ~state.slice24;
		state.slice24 = state.slice188 ^ state.slice24;
		state.slice147 = state.slice24 ^ state.slice147;
		state.slice147 = state.slice147 ^ state.slice39;
		state.slice172 = state.slice105 & state.slice172;
		state.slice172 = state.slice130 ^ state.slice172;
		state.slice172 = state.slice10 & state.slice172;
		state.slice172 = state.slice170 ^ state.slice172;
		state.slice172 = state.slice172 & ~state.slice34;
		state.slice172 = state.slice104 ^ state.slice172;
		state.slice56 = state.slice172 ^ state.slice56;
		// After the XOR update, slice56 is inverted, so it ends as NOT (old slice56 XOR slice172).
		// Old 0 with slice172 = 0 gives 1; old 1 with slice172 = 0 gives 0. The same
		// XOR-then-invert pair recurs for slice55, slice51, slice7, slice161 and others below.
		state.slice56 = ~state.slice56;
		state.slice118 = state.slice118 & ~state.slice2;
		state.slice118 = state.slice26 ^ state.slice118;
		state.slice154 = state.slice118 ^ state.slice154;
		state.slice154 = state.slice10 & ~state.slice154;
		state.slice154 = state.slice145 ^ state.slice154;
		state.slice145 = state.slice135 & state.slice2;
		state.slice145 = state.slice192 ^ state.slice145;
		state.slice127 = state.slice145 ^ state.slice127;
		state.slice169 = state.slice127 ^ state.slice169;
		state.slice103 = state.slice145 ^ state.slice103;
		state.slice103 = state.slice103 & ~state.slice40;
		state.slice103 = state.slice175 ^ state.slice103;
		state.slice149 = state.slice145 & ~state.slice149;
		state.slice149 = state.slice194 ^ state.slice149;
		state.slice149 = state.slice40 | state.slice149;
		state.slice149 = state.slice19 ^ state.slice149;
		// slice2 still holds its XOR-updated value, since no statement has written it since. This
		// chain then reuses the slot to build the term folded into slice134.
		state.slice2 = state.slice139 ^ state.slice2;
		state.slice2 = state.slice105 & ~state.slice2;
		state.slice2 = state.slice57 ^ state.slice2;
		state.slice2 = state.slice10 & state.slice2;
		state.slice2 = state.slice77 ^ state.slice2;
		state.slice2 = state.slice34 | state.slice2;
		state.slice2 = state.slice154 ^ state.slice2;
		// slice134 was read with its entry value as a gate in the slice9 group. This is its
		// update.
		state.slice134 = state.slice2 ^ state.slice134;
		state.slice136 = state.slice61 & ~state.slice136;
		state.slice81 = state.slice61 & ~state.slice81;
		state.slice81 = state.slice7 ^ state.slice81;
		state.slice81 = state.slice31 | state.slice81;
		state.slice81 = state.slice98 ^ state.slice81;
		state.slice81 = state.slice23 & ~state.slice81;
		state.slice98 = state.slice61 & ~state.slice7;
		// slice2 is reused as scratch again, now for (slice98 & ~slice15) ^ slice61.
		state.slice2 = state.slice98 & ~state.slice15;
		state.slice2 = state.slice61 ^ state.slice2;
		state.slice13 = state.slice2 ^ state.slice13;
		state.slice13 = state.slice23 & ~state.slice13;
		state.slice98 = state.slice15 | state.slice98;
		state.slice1 = state.slice61 & state.slice1;
		state.slice1 = state.slice39 ^ state.slice1;
		state.slice1 = state.slice1 & state.slice15;
		state.slice39 = state.slice61 & ~state.slice155;
		state.slice39 = state.slice7 ^ state.slice39;
		state.slice39 = state.slice15 | state.slice39;
		state.slice39 = state.slice94 ^ state.slice39;
		state.slice39 = state.slice31 | state.slice39;
		state.slice39 = state.slice68 ^ state.slice39;
		state.slice81 = state.slice39 ^ state.slice81;
		state.slice50 = state.slice81 ^ state.slice50;
		// slice81 keeps the complement of the updated slice50. slice50 itself is read as a gate in
		// the following chains and is later rewritten as scratch.
		state.slice81 = ~state.slice50;
		state.slice155 = state.slice155 ^ state.slice61;
		state.slice98 = state.slice155 ^ state.slice98;
		state.slice110 = state.slice61 & ~state.slice110;
		state.slice110 = state.slice78 ^ state.slice110;
		// slice22 absorbs slice110. It then gates the chains that finish in slice55, slice29,
		// slice112 and slice51.
		state.slice22 = state.slice110 ^ state.slice22;
		state.slice187 = state.slice22 & ~state.slice187;
		state.slice187 = state.slice142 ^ state.slice187;
		state.slice90 = state.slice22 & ~state.slice90;
		state.slice90 = state.slice92 ^ state.slice90;
		// slice30 here is its XOR-updated value, not the entry value the early chains gated with.
		state.slice90 = state.slice30 & state.slice90;
		state.slice48 = state.slice22 & state.slice48;
		state.slice48 = state.slice126 ^ state.slice48;
		state.slice90 = state.slice48 ^ state.slice90;
		state.slice55 = state.slice90 ^ state.slice55;
		state.slice55 = ~state.slice55;
		state.slice125 = state.slice22 & state.slice125;
		state.slice125 = state.slice119 ^ state.slice125;
		state.slice85 = state.slice22 & state.slice85;
		state.slice85 = state.slice43 ^ state.slice85;
		state.slice85 = state.slice30 & ~state.slice85;
		state.slice85 = state.slice187 ^ state.slice85;
		state.slice29 = state.slice85 ^ state.slice29;
		state.slice163 = state.slice22 & ~state.slice163;
		state.slice163 = state.slice180 ^ state.slice163;
		state.slice74 = state.slice22 & ~state.slice74;
		state.slice74 = state.slice60 ^ state.slice74;
		state.slice74 = state.slice74 & state.slice30;
		state.slice74 = state.slice163 ^ state.slice74;
		state.slice112 = state.slice74 ^ state.slice112;
		state.slice138 = state.slice22 & state.slice138;
		state.slice138 = state.slice131 ^ state.slice138;
		state.slice138 = state.slice30 & ~state.slice138;
		state.slice138 = state.slice125 ^ state.slice138;
		state.slice51 = state.slice138 ^ state.slice51;
		state.slice51 = ~state.slice51;
		state.slice102 = state.slice61 & state.slice102;
		state.slice102 = state.slice27 ^ state.slice102;
		// slice4 takes in this chain and then gates the products that lead to slice156, slice17,
		// slice114, slice144, slice99, slice141, slice181 and slice183.
		state.slice4 = state.slice102 ^ state.slice4;
		state.slice156 = state.slice4 & ~state.slice156;
		state.slice156 = state.slice72 ^ state.slice156;
		state.slice17 = state.slice4 & state.slice17;
		state.slice17 = state.slice42 ^ state.slice17;
		state.slice17 = state.slice50 | state.slice17;
		state.slice114 = state.slice4 & ~state.slice114;
		state.slice114 = state.slice146 ^ state.slice114;
		state.slice114 = state.slice114 & ~state.slice50;
		state.slice144 = state.slice4 & ~state.slice144;
		state.slice144 = state.slice177 ^ state.slice144;
		state.slice17 = state.slice144 ^ state.slice17;
		state.slice7 = state.slice17 ^ state.slice7;
		state.slice7 = ~state.slice7;
		state.slice99 = state.slice4 & ~state.slice99;
		state.slice99 = state.slice33 ^ state.slice99;
		state.slice141 = state.slice4 & state.slice141;
		state.slice141 = state.slice165 ^ state.slice141;
		state.slice141 = state.slice50 | state.slice141;
		state.slice141 = state.slice156 ^ state.slice141;
		state.slice161 = state.slice141 ^ state.slice161;
		state.slice161 = ~state.slice161;
		state.slice181 = state.slice4 & ~state.slice181;
		state.slice181 = state.slice0 ^ state.slice181;
		state.slice114 = state.slice181 ^ state.slice114;
		state.slice47 = state.slice114 ^ state.slice47;
		state.slice183 = state.slice4 & state.slice183;
		state.slice183 = state.slice166 ^ state.slice183;
		state.slice183 = state.slice50 | state.slice183;
		state.slice183 = state.slice99 ^ state.slice183;
		state.slice21 = state.slice183 ^ state.slice21;
		// slice100 ^ (slice61 & ~slice100) is slice61 | slice100. slice61 = 1 and slice100 = 0
		// gives 1 through the first term.
		state.slice183 = state.slice61 & ~state.slice100;
		state.slice183 = state.slice100 ^ state.slice183;
		state.slice176 = state.slice183 ^ state.slice176;
		state.slice176 = state.slice176 & ~state.slice31;
		state.slice176 = state.slice73 ^ state.slice176;
		state.slice176 = state.slice23 & ~state.slice176;
		state.slice1 = state.slice183 ^ state.slice1;
		state.slice1 = state.slice31 | state.slice1;
		state.slice1 = state.slice113 ^ state.slice1;
		state.slice176 = state.slice1 ^ state.slice176;
		// slice54 is written only here. Its entry value was read in the early chains, and this new
		// value is combined with slice30, slice44, slice76 and slice18 below.
		state.slice54 = state.slice176 ^ state.slice54;
		state.slice176 = state.slice44 ^ state.slice54;
		state.slice1 = state.slice54 | state.slice18;
		state.slice1 = state.slice58 ^ state.slice1;
		state.slice1 = state.slice179 | state.slice1;
		state.slice113 = state.slice54 | state.slice30;
		state.slice113 = state.slice58 ^ state.slice113;
		state.slice38 = state.slice113 ^ state.slice38;
		state.slice113 = state.slice76 & ~state.slice54;
		state.slice173 = state.slice113 ^ state.slice173;
		state.slice173 = state.slice164 | state.slice173;
		state.slice73 = state.slice54 | state.slice76;
		state.slice73 = state.slice30 ^ state.slice73;
		state.slice100 = state.slice58 & ~state.slice54;
		state.slice18 = state.slice54 | state.slice18;
		state.slice18 = state.slice44 ^ state.slice18;
		state.slice99 = state.slice179 | state.slice18;
		state.slice157 = state.slice18 ^ state.slice157;
		state.slice157 = state.slice164 | state.slice157;
		state.slice50 = state.slice153 & ~state.slice54;
		state.slice50 = state.slice50 & ~state.slice179;
		state.slice50 = state.slice164 | state.slice50;
		state.slice166 = state.slice54 | state.slice30;
		state.slice166 = state.slice96 ^ state.slice166;
		state.slice96 = state.slice76 & ~state.slice54;
		state.slice96 = state.slice76 ^ state.slice96;
		state.slice96 = state.slice179 | state.slice96;
		state.slice114 = state.slice30 & ~state.slice54;
		state.slice96 = state.slice114 ^ state.slice96;
		// (slice54 | slice30) ^ slice30 reduces to slice54 & ~slice30, whereas the slice114 formed
		// just above was slice30 & ~slice54. slice54 = 1 and slice30 = 0 gives 1 here.
		state.slice114 = state.slice54 | state.slice30;
		state.slice114 = state.slice30 ^ state.slice114;
		state.slice114 = state.slice114 & ~state.slice179;
		state.slice114 = state.slice100 ^ state.slice114;
		// slice109 ^ (slice109 & ~slice54) is slice109 & slice54. With slice109 = 1 and slice54 =
		// 0 it gives 0.
		state.slice100 = state.slice109 & ~state.slice54;
		state.slice100 = state.slice109 ^ state.slice100;
		state.slice181 = state.slice179 | state.slice100;
		state.slice181 = state.slice176 ^ state.slice181;
		state.slice176 = state.slice44 & ~state.slice54;
		state.slice176 = state.slice30 ^ state.slice176;
		state.slice1 = state.slice176 ^ state.slice1;
		state.slice50 = state.slice1 ^ state.slice50;
		state.slice176 = state.slice179 & state.slice176;
		state.slice176 = state.slice113 ^ state.slice176;
		state.slice157 = state.slice176 ^ state.slice157;
		state.slice157 = state.slice157 & ~state.slice49;
		// This is the first write to slice44, so every earlier read, including the XOR with
		// slice54 above, saw the entry value. The slot serves as scratch until it ends as the
		// complement of slice54.
		state.slice44 = state.slice54 | state.slice44;
		state.slice44 = state.slice76 ^ state.slice44;
		state.slice99 = state.slice44 ^ state.slice99;
		state.slice44 = state.slice54 | state.slice76;
		state.slice44 = state.slice44 & ~state.slice179;
		state.slice44 = state.slice18 ^ state.slice44;
		state.slice44 = state.slice164 | state.slice44;
		state.slice44 = state.slice114 ^ state.slice44;
		state.slice157 = state.slice44 ^ state.slice157;
		// slice61 still holds its XOR-updated value here, so the inversion that follows gives NOT
		// (chain XOR slice61).
		state.slice157 = state.slice157 ^ state.slice61;
		state.slice157 = ~state.slice157;
		state.slice44 = ~state.slice54;
		state.slice114 = state.slice76 & ~state.slice54;
		state.slice114 = state.slice153 ^ state.slice114;
		state.slice153 = state.slice179 | state.slice114;
		state.slice153 = state.slice100 ^ state.slice153;
		state.slice153 = state.slice153 & ~state.slice164;
		state.slice153 = state.slice38 ^ state.slice153;
		state.slice114 = state.slice114 & ~state.slice179;
		state.slice114 = state.slice166 ^ state.slice114;
		state.slice114 = state.slice114 & ~state.slice164;
		state.slice114 = state.slice181 ^ state.slice114;
		state.slice181 = state.slice109 & ~state.slice54;
		state.slice181 = state.slice58 ^ state.slice181;
		state.slice162 = state.slice181 ^ state.slice162;
		state.slice162 = state.slice164 | state.slice162;
		state.slice162 = state.slice96 ^ state.slice162;
		state.slice162 = state.slice49 | state.slice162;
		state.slice162 = state.slice153 ^ state.slice162;
		// Second XOR into slice9, which was first updated in the middle of the method and then
		// used as a gate.
		state.slice9 = state.slice162 ^ state.slice9;
		// Last read of slice179 before it is rewritten. slice181 & ~slice179 keeps the bits of
		// slice181 where slice179 is clear.
		state.slice179 = state.slice181 & ~state.slice179;
		state.slice179 = state.slice73 ^ state.slice179;
		state.slice173 = state.slice179 ^ state.slice173;
		state.slice173 = state.slice173 & ~state.slice49;
		state.slice173 = state.slice114 ^ state.slice173;
		// Second XOR into slice121 in this call. The gates between the two updates saw the first
		// one.
		state.slice121 = state.slice173 ^ state.slice121;
		state.slice76 = state.slice54 | state.slice76;
		state.slice76 = state.slice109 ^ state.slice76;
		state.slice123 = state.slice76 ^ state.slice123;
		state.slice123 = state.slice123 & ~state.slice164;
		state.slice123 = state.slice99 ^ state.slice123;
		state.slice123 = state.slice49 | state.slice123;
		state.slice123 = state.slice50 ^ state.slice123;
		// slice129 is updated and then inverted, like the other XOR-then-NOT pairs.
		state.slice129 = state.slice123 ^ state.slice129;
		state.slice129 = ~state.slice129;
		state.slice183 = state.slice15 | state.slice183;
		state.slice183 = state.slice183 & ~state.slice31;
		state.slice183 = state.slice98 ^ state.slice183;
		state.slice13 = state.slice183 ^ state.slice13;
		// slice32 absorbs this chain and then gates slice193, slice137, slice152, slice159,
		// slice103, slice86, slice62, slice16, slice151 and slice101.
		state.slice32 = state.slice13 ^ state.slice32;
		state.slice193 = state.slice32 | state.slice193;
		state.slice193 = state.slice149 ^ state.slice193;
		state.slice37 = state.slice193 ^ state.slice37;
		state.slice137 = state.slice32 & ~state.slice137;
		state.slice137 = state.slice6 ^ state.slice137;
		state.slice137 = state.slice164 & ~state.slice137;
		state.slice152 = state.slice32 & state.slice152;
		state.slice152 = state.slice79 ^ state.slice152;
		state.slice152 = state.slice152 & ~state.slice164;
		state.slice159 = state.slice32 & state.slice159;
		state.slice159 = state.slice164 | state.slice159;
		state.slice103 = state.slice103 | state.slice32;
		state.slice103 = state.slice169 ^ state.slice103;
		state.slice89 = state.slice103 ^ state.slice89;
		state.slice86 = state.slice32 & ~state.slice86;
		state.slice86 = state.slice3 ^ state.slice86;
		state.slice152 = state.slice86 ^ state.slice152;
		state.slice83 = state.slice152 ^ state.slice83;
		state.slice83 = ~state.slice83;
		state.slice137 = state.slice86 ^ state.slice137;
		state.slice137 = state.slice137 ^ state.slice31;
		state.slice137 = ~state.slice137;
		state.slice59 = state.slice32 & state.slice59;
		state.slice59 = state.slice185 ^ state.slice59;
		state.slice159 = state.slice59 ^ state.slice159;
		state.slice41 = state.slice159 ^ state.slice41;
		state.slice62 = state.slice62 & ~state.slice32;
		state.slice62 = state.slice189 ^ state.slice62;
		state.slice67 = state.slice62 ^ state.slice67;
		state.slice16 = state.slice32 & ~state.slice16;
		state.slice16 = state.slice128 ^ state.slice16;
		// Reads slice164 as set by its XOR update in the middle of the method, then reuses the
		// slot. The XOR with slice151 on the following statements gives the term folded into
		// slice84.
		state.slice164 = state.slice16 & ~state.slice164;
		state.slice151 = state.slice32 & ~state.slice151;
		state.slice151 = state.slice80 ^ state.slice151;
		state.slice164 = state.slice151 ^ state.slice164;
		state.slice84 = state.slice164 ^ state.slice84;
		state.slice101 = state.slice101 & ~state.slice32;
		state.slice101 = state.slice71 ^ state.slice101;
		state.slice101 = state.slice101 ^ state.slice15;
		state.slice101 = ~state.slice101;
		state.slice171 = state.slice61 & state.slice171;
		state.slice171 = state.slice186 ^ state.slice171;
		state.slice186 = state.slice171 & ~state.slice15;
		state.slice186 = state.slice136 ^ state.slice186;
		// First write to slice31, so every earlier statement that used it as a gate read its entry
		// value. The new value reads the old one as the masked operand.
		state.slice31 = state.slice186 & ~state.slice31;
		state.slice171 = state.slice15 | state.slice171;
		state.slice171 = state.slice46 ^ state.slice171;
		state.slice31 = state.slice171 ^ state.slice31;
		state.slice91 = state.slice31 ^ state.slice91;
		// slice140 takes its XOR update and then drives the final group together with slice122,
		// slice108, slice93, slice20 and slice12.
		state.slice140 = state.slice91 ^ state.slice140;
		state.slice91 = state.slice108 & ~state.slice140;
		state.slice95 = state.slice95 & ~state.slice140;
		state.slice95 = state.slice20 ^ state.slice95;
		state.slice95 = state.slice95 & state.slice122;
		state.slice31 = state.slice93 & state.slice140;
		state.slice171 = state.slice31 & ~state.slice122;
		state.slice171 = state.slice108 & state.slice171;
		state.slice171 = state.slice132 & ~state.slice171;
		state.slice46 = state.slice28 & ~state.slice140;
		state.slice46 = state.slice20 ^ state.slice46;
		// First write to slice15, after its last read as a gate. It becomes slice122 | slice140
		// and, two statements on, also includes slice108.
		state.slice15 = state.slice122 | state.slice140;
		state.slice186 = state.slice15 & ~state.slice108;
		state.slice15 = state.slice15 | state.slice108;
		state.slice136 = state.slice20 & ~state.slice140;
		state.slice136 = state.slice69 ^ state.slice136;
		state.slice136 = state.slice122 & ~state.slice136;
		// slice61 is overwritten here after its last read just above. From now on it is scratch
		// inside this final group.
		state.slice61 = state.slice12 & ~state.slice140;
		state.slice61 = state.slice20 ^ state.slice61;
		state.slice61 = state.slice122 | state.slice61;
		state.slice61 = state.slice158 ^ state.slice61;
		state.slice61 = state.slice4 & ~state.slice61;
		state.slice71 = state.slice140 | state.slice20;
		state.slice71 = state.slice158 ^ state.slice71;
		state.slice164 = state.slice71 & ~state.slice122;
		state.slice164 = state.slice46 ^ state.slice164;
		state.slice95 = state.slice71 ^ state.slice95;
		state.slice61 = state.slice95 ^ state.slice61;
		state.slice95 = state.slice93 & ~state.slice140;
		state.slice71 = state.slice95 & ~state.slice122;
		state.slice71 = state.slice31 ^ state.slice71;
		state.slice91 = state.slice71 ^ state.slice91;
		state.slice71 = state.slice108 & state.slice95;
		state.slice46 = state.slice95 & ~state.slice122;
		state.slice184 = state.slice46 ^ state.slice184;
		state.slice184 = state.slice132 & state.slice184;
		state.slice184 = state.slice186 ^ state.slice184;
		state.slice184 = state.slice184 & ~state.slice64;
		// slice95 here is slice93 & ~slice140, and these two XORs fold in slice122 and slice108.
		state.slice95 = state.slice95 ^ state.slice122;
		state.slice95 = state.slice95 ^ state.slice108;
		state.slice186 = state.slice140 | state.slice158;
		state.slice186 = state.slice20 ^ state.slice186;
		state.slice46 = state.slice140 | state.slice20;
		state.slice46 = state.slice36 ^ state.slice46;
		state.slice46 = state.slice46 & ~state.slice122;
		state.slice151 = state.slice140 | state.slice12;
		state.slice151 = state.slice20 ^ state.slice151;
		state.slice151 = state.slice122 & ~state.slice151;
		state.slice151 = state.slice158 ^ state.slice151;
		state.slice151 = state.slice4 & state.slice151;
		state.slice80 = state.slice140 & ~state.slice122;
		state.slice80 = state.slice31 ^ state.slice80;
		state.slice36 = state.slice36 & ~state.slice140;
		state.slice36 = state.slice122 | state.slice36;
		state.slice36 = state.slice186 ^ state.slice36;
		state.slice151 = state.slice36 ^ state.slice151;
		state.slice158 = state.slice140 | state.slice158;
		state.slice158 = state.slice12 ^ state.slice158;
		state.slice46 = state.slice158 ^ state.slice46;
		state.slice46 = state.slice4 & state.slice46;
		state.slice46 = state.slice164 ^ state.slice46;
		// slice164 must read slice46 before the statement that ORs slice124 into slice46. With
		// slice46 = 1, slice124 = 0 and slice61 = 0, slice164 becomes 0 and the new slice46
		// becomes 1, so slice11 and slice97 receive different bits.
		state.slice164 = state.slice46 & state.slice124;
		state.slice164 = state.slice61 ^ state.slice164;
		state.slice11 = state.slice164 ^ state.slice11;
		state.slice46 = state.slice124 | state.slice46;
		state.slice46 = state.slice61 ^ state.slice46;
		state.slice97 = state.slice46 ^ state.slice97;
		state.slice136 = state.slice158 ^ state.slice136;
		state.slice136 = state.slice4 & ~state.slice136;
		// The closing two statements leave slice158 as slice122 | slice140 and slice46 as the
		// complement of slice140. Nothing after them reads these slots within the call.
		state.slice158 = state.slice122 | state.slice140;
		state.slice46 = ~state.slice140;

	}
}
