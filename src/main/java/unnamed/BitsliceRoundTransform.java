/*
 * Runs one fixed sequence of AND, OR, XOR and AND-NOT steps over the words of a shared
 * CipherState, and leaves its whole result in that state. New words are built from products of
 * existing ones and then XOR-folded into long-lived fields. There are no shifts, rotations or
 * arithmetic, so bit i of every word written depends only on bit i of the words read, and each bit
 * position works as an independent lane. Many fields act both as stored words and as temporaries,
 * so statement order matters: a field must be read in its current form before the statement that
 * overwrites it.
 */
package unnamed;

/**
 * Mixes the bitsliced words held in a shared {@link CipherState} in place.
 * The block arguments of {@link #transform} are neither read nor written.
 */
final class BitsliceRoundTransform implements BlockTransform {

   /**
    * Held by reference and never copied, so each transform call changes the very object given to
    * the constructor, and any other holder of that CipherState sees the change. Only the
    * constructor assigns it in this class.
    */
   private CipherState state;

   /**
    * Stores the argument as given. A null argument is accepted here and only fails, with a
    * NullPointerException, when transform first reads a field of it.
    */
   BitsliceRoundTransform(CipherState state) {
      this.state = state;
   }

   /**
    * Every statement reads and writes fields of the one shared state with no locking. Calls that
    * share a CipherState must therefore run one after another, and each call's result depends on
    * what the previous call left behind.
    */
   @Override
   public final void transform(byte[] in, byte[] out) {
      // AND-NOT keeps only the lanes where wire67 is 1 and wire34 is 0: with wire67 = 1100 and
      // wire34 = 1010 the result is 0100. wire34 is read here in its incoming form; it is
      // XOR-updated much further down.
      state.wire67 = (state.wire67 & ~state.wire34);
      state.wire67 = (state.wire139 ^ state.wire67);
      state.wire67 = (state.wire105 | state.wire67);
      state.wire67 = (state.wire69 ^ state.wire67);
      // The wire67 chain is folded into wire64, and the new wire64 is then folded into wire45. A
      // lane the chain flips therefore flips both wire64 and wire45.
      state.wire64 = (state.wire67 ^ state.wire64);
      state.wire45 = (state.wire64 ^ state.wire45);
      state.wire114 = (state.wire2 | state.wire114);
      state.wire114 = (state.wire94 ^ state.wire114);
      state.wire114 = (state.wire114 | state.wire34);
      state.wire114 = (state.wire152 ^ state.wire114);
      state.wire96 = (state.wire114 ^ state.wire96);
      // In lanes where wire10 is 0 this product is 0, so after the XOR with wire141 those lanes of
      // wire43 receive exactly wire141.
      state.wire96 = (state.wire10 & state.wire96);
      state.wire96 = (state.wire141 ^ state.wire96);
      state.wire43 = (state.wire96 ^ state.wire43);
      // Through wire78, wire116 reaches wire30: after these two XORs, wire30 equals old wire30 ^
      // old wire78 ^ wire116. The updated wire30 is the main selector for most of the products
      // that follow, until it is XOR-updated again much later.
      state.wire78 = (state.wire116 ^ state.wire78);
      state.wire30 = (state.wire78 ^ state.wire30);
      // From here wire78 is a temporary. Its folded value was consumed by the statement just above
      // and is replaced by the lanes where wire30 and wire0 are both 1.
      state.wire78 = (state.wire30 & state.wire0);
      state.wire116 = (state.wire62 & ~state.wire78);
      // wire96 and wire141 both start from wire62 & wire78. wire141 is then turned into wire54
      // with those lanes cleared.
      state.wire96 = (state.wire62 & state.wire78);
      state.wire141 = (state.wire62 & state.wire78);
      state.wire141 = (state.wire54 & ~state.wire141);
      state.wire114 = (state.wire54 & state.wire78);
      state.wire152 = (state.wire0 & ~state.wire78);
      // wire94, wire64, wire67 and finally wire152 itself all take wire62 & ~wire152. The
      // self-assignment must stay last, because the three earlier statements need wire152 as set
      // just above (wire0 & ~wire78).
      state.wire94 = (state.wire62 & ~state.wire152);
      state.wire64 = (state.wire62 & ~state.wire152);
      state.wire64 = (state.wire30 ^ state.wire64);
      state.wire67 = (state.wire62 & ~state.wire152);
      state.wire67 = (state.wire78 ^ state.wire67);
      state.wire67 = (state.wire67 | state.wire54);
      state.wire152 = (state.wire62 & ~state.wire152);
      // wire69 is rebuilt several times in this stretch. Each rebuild happens only after the
      // previous value has been XORed into wire139, so nothing is lost early.
      state.wire69 = (state.wire30 | state.wire160);
      state.wire69 = (state.wire163 ^ state.wire69);
      state.wire69 = (state.wire69 ^ state.wire38);
      state.wire139 = (state.wire108 & ~state.wire30);
      state.wire139 = (state.wire139 & state.wire38);
      state.wire139 = (state.wire163 ^ state.wire139);
      // Masking with ~wire6 before the XOR means that in lanes where wire6 is 1, wire139 ends
      // equal to the wire69 built above.
      state.wire139 = (state.wire139 & ~state.wire6);
      state.wire139 = (state.wire69 ^ state.wire139);
      state.wire69 = (state.wire160 & ~state.wire30);
      state.wire69 = (state.wire59 ^ state.wire69);
      state.wire69 = (state.wire69 & state.wire38);
      state.wire97 = (state.wire30 | state.wire0);
      state.wire87 = (state.wire62 & ~state.wire97);
      // Since a ^ (b & ~a) equals a | b, wire87 becomes wire97 | wire62. With wire97 = 1100 and
      // wire62 = 1010: 1010 & ~1100 = 0010, and 1100 ^ 0010 = 1110.
      state.wire87 = (state.wire97 ^ state.wire87);
      state.wire87 = (state.wire54 & ~state.wire87);
      state.wire111 = (state.wire62 & state.wire97);
      state.wire111 = (state.wire30 ^ state.wire111);
      state.wire114 = (state.wire111 ^ state.wire114);
      state.wire114 = (state.wire38 | state.wire114);
      state.wire111 = (state.wire54 & state.wire111);
      state.wire162 = (state.wire97 | state.wire54);
      // wire116 absorbs wire97 (wire30 | wire0) before wire97 is overwritten with wire116 ^ wire54
      // on the next statement. Swapping the two would feed the wrong wire97 into wire116.
      state.wire116 = (state.wire97 ^ state.wire116);
      state.wire97 = (state.wire116 ^ state.wire54);
      // wire30 & ~wire0 here, wire0 & ~wire30 (wire147) further down and wire30 & wire0 (wire78)
      // above split the lanes by their two selector bits. Many later words are products of wire62
      // or wire54 with one of these pieces.
      state.wire18 = (state.wire30 & ~state.wire0);
      state.wire152 = (state.wire18 ^ state.wire152);
      state.wire152 = (state.wire152 & ~state.wire54);
      state.wire152 = (state.wire153 ^ state.wire152);
      state.wire130 = (state.wire18 ^ state.wire62);
      state.wire111 = (state.wire130 ^ state.wire111);
      state.wire130 = (state.wire18 & ~state.wire54);
      state.wire130 = (state.wire116 ^ state.wire130);
      state.wire130 = (state.wire38 | state.wire130);
      state.wire96 = (state.wire18 ^ state.wire96);
      state.wire116 = (state.wire62 & state.wire18);
      state.wire116 = (state.wire78 ^ state.wire116);
      state.wire116 = (state.wire54 & ~state.wire116);
      state.wire116 = (state.wire96 ^ state.wire116);
      state.wire116 = (state.wire116 & ~state.wire38);
      state.wire116 = (state.wire97 ^ state.wire116);
      state.wire18 = (state.wire62 & state.wire18);
      // wire97 is reused for wire30 ^ wire0. Its previous value (wire116 ^ wire54) was already
      // consumed into wire116 above.
      state.wire97 = (state.wire30 ^ state.wire0);
      state.wire18 = (state.wire97 ^ state.wire18);
      state.wire67 = (state.wire18 ^ state.wire67);
      state.wire67 = (state.wire67 & ~state.wire38);
      state.wire96 = (state.wire62 & state.wire97);
      state.wire96 = (state.wire78 ^ state.wire96);
      state.wire99 = (state.wire62 & ~state.wire97);
      state.wire99 = (state.wire78 ^ state.wire99);
      state.wire78 = (state.wire60 & ~state.wire30);
      // Since a ^ (a & ~b) equals a & b, wire78 becomes wire60 & wire30. For example, 1100 ^ (1100
      // & ~1010) = 1100 ^ 0100 = 1000.
      state.wire78 = (state.wire60 ^ state.wire78);
      state.wire78 = (state.wire78 & state.wire38);
      state.wire78 = (state.wire30 ^ state.wire78);
      state.wire78 = (state.wire78 & ~state.wire6);
      // In lanes where wire6 is 1 the masked word is 0, so wire78 returns to wire30. Where wire6
      // is 0, the two XORs with wire30 cancel and the lane keeps the value masked by wire38 above.
      // The AND-NOT with wire14 that follows then clears every lane where wire14 is 0.
      state.wire78 = (state.wire30 ^ state.wire78);
      state.wire78 = (state.wire14 & ~state.wire78);
      state.wire147 = (state.wire0 & ~state.wire30);
      state.wire144 = (state.wire62 & state.wire147);
      state.wire66 = (state.wire54 & ~state.wire144);
      state.wire66 = (state.wire64 ^ state.wire66);
      state.wire66 = (state.wire38 | state.wire66);
      state.wire66 = (state.wire111 ^ state.wire66);
      // wire144 is narrowed to the wire54 lanes only after the statement above has read its
      // unnarrowed value.
      state.wire144 = (state.wire54 & state.wire144);
      state.wire144 = (state.wire99 ^ state.wire144);
      // wire99 is rebuilt from wire62 & wire147 each time it is needed, because each earlier use
      // XORs another word into it.
      state.wire99 = (state.wire62 & state.wire147);
      state.wire99 = (state.wire97 ^ state.wire99);
      state.wire141 = (state.wire99 ^ state.wire141);
      state.wire141 = (state.wire38 | state.wire141);
      state.wire99 = (state.wire62 & state.wire147);
      // wire147 ^ (wire62 & wire147) equals wire147 & ~wire62, the wire147 lanes that wire62 does
      // not cover.
      state.wire99 = (state.wire147 ^ state.wire99);
      state.wire99 = (state.wire54 & state.wire99);
      state.wire99 = (state.wire18 ^ state.wire99);
      state.wire130 = (state.wire99 ^ state.wire130);
      state.wire130 = (state.wire46 & state.wire130);
      state.wire130 = (state.wire66 ^ state.wire130);
      // wire130 has just been folded into wire121. The new wire121 then feeds three words at once:
      // it is ORed into wire161, cleared out of wire76, and ORed with wire157 into wire130, which
      // is free to reuse.
      state.wire121 = (state.wire130 ^ state.wire121);
      state.wire161 = (state.wire121 | state.wire161);
      state.wire76 = (state.wire76 & ~state.wire121);
      state.wire130 = (state.wire121 | state.wire157);
      state.wire66 = (state.wire54 & state.wire147);
      state.wire66 = (state.wire153 ^ state.wire66);
      state.wire66 = (state.wire66 & ~state.wire38);
      state.wire66 = (state.wire144 ^ state.wire66);
      state.wire66 = (state.wire46 & ~state.wire66);
      state.wire66 = (state.wire116 ^ state.wire66);
      // wire9 takes its fold here. The products down to the wire94 update are built from this new
      // wire9 together with wire134, wire115 and wire89.
      state.wire9 = (state.wire66 ^ state.wire9);
      state.wire66 = (state.wire9 & state.wire134);
      // wire116 and wire144 get the same product. They diverge later when different words are
      // XORed into each of them.
      state.wire116 = (state.wire66 & ~state.wire115);
      state.wire144 = (state.wire66 & ~state.wire115);
      state.wire137 = (state.wire66 ^ state.wire137);
      state.wire66 = (state.wire9 & ~state.wire134);
      state.wire153 = (state.wire66 & ~state.wire115);
      // wire66 ^ (wire66 & ~wire115) equals wire66 & wire115: with wire66 = 1100 and wire115 =
      // 1010 it gives 1100 ^ 0100 = 1000.
      state.wire153 = (state.wire66 ^ state.wire153);
      state.wire99 = (state.wire66 ^ state.wire115);
      state.wire18 = (state.wire89 & ~state.wire99);
      state.wire97 = (state.wire89 & state.wire99);
      state.wire97 = (state.wire137 ^ state.wire97);
      state.wire66 = (state.wire66 & state.wire89);
      state.wire66 = (state.wire153 ^ state.wire66);
      // wire153's earlier value has already been used, so it can take wire134 ^ wire9. That value
      // is then folded into wire151 and masked by wire89.
      state.wire153 = (state.wire134 ^ state.wire9);
      state.wire137 = (state.wire153 & ~state.wire89);
      state.wire151 = (state.wire153 ^ state.wire151);
      state.wire111 = (state.wire89 & state.wire151);
      state.wire64 = (state.wire89 & ~state.wire151);
      state.wire64 = (state.wire9 ^ state.wire64);
      state.wire74 = (state.wire134 | state.wire9);
      // (wire134 | wire9) & ~wire9 equals wire134 & ~wire9: 1010 | 1100 = 1110, and 1110 & ~1100 =
      // 0010. The OR itself stays in wire74 for later use.
      state.wire124 = (state.wire74 & ~state.wire9);
      state.wire143 = (state.wire89 | state.wire124);
      state.wire143 = (state.wire99 ^ state.wire143);
      state.wire164 = (state.wire124 ^ state.wire164);
      // wire124 reads wire164 & wire89 before wire164 is narrowed to that same product two
      // statements later. Both depend on wire164 still holding its just-folded value.
      state.wire124 = (state.wire164 & state.wire89);
      state.wire124 = (state.wire9 ^ state.wire124);
      state.wire164 = (state.wire164 & state.wire89);
      state.wire116 = (state.wire74 ^ state.wire116);
      state.wire164 = (state.wire116 ^ state.wire164);
      state.wire86 = (state.wire74 ^ state.wire86);
      state.wire86 = (state.wire86 & ~state.wire89);
      state.wire116 = (state.wire9 & ~state.wire115);
      state.wire116 = (state.wire134 ^ state.wire116);
      state.wire116 = (state.wire116 & ~state.wire89);
      state.wire116 = (state.wire151 ^ state.wire116);
      state.wire151 = (state.wire134 & ~state.wire9);
      state.wire144 = (state.wire151 ^ state.wire144);
      state.wire18 = (state.wire144 ^ state.wire18);
      state.wire144 = (state.wire151 & ~state.wire115);
      state.wire144 = (state.wire74 ^ state.wire144);
      state.wire111 = (state.wire144 ^ state.wire111);
      state.wire137 = (state.wire144 ^ state.wire137);
      state.wire151 = (state.wire151 & ~state.wire115);
      state.wire151 = (state.wire9 ^ state.wire151);
      // wire158 is XOR-updated with a word built from wire9 and wire115. It is read again after
      // wire96 is formed.
      state.wire158 = (state.wire151 ^ state.wire158);
      state.wire151 = (state.wire9 ^ state.wire115);
      state.wire151 = (state.wire89 | state.wire151);
      state.wire151 = (state.wire153 ^ state.wire151);
      state.wire94 = (state.wire147 ^ state.wire94);
      state.wire94 = (state.wire54 & state.wire94);
      state.wire94 = (state.wire96 ^ state.wire94);
      state.wire67 = (state.wire94 ^ state.wire67);
      state.wire94 = (state.wire126 ^ state.wire30);
      state.wire94 = (state.wire94 & ~state.wire38);
      // These three steps select bitwise: in lanes where wire38 is 1, the masked XOR is 0 and
      // wire94 ends as wire126; where wire38 is 0, the two wire126 terms cancel and the lane takes
      // wire30.
      state.wire94 = (state.wire126 ^ state.wire94);
      state.wire94 = (state.wire6 | state.wire94);
      // wire126 is free again after the select above, and now holds wire60 & ~wire30.
      state.wire126 = (state.wire60 & ~state.wire30);
      state.wire65 = (state.wire126 ^ state.wire65);
      state.wire65 = (state.wire6 | state.wire65);
      state.wire96 = (state.wire126 & state.wire38);
      state.wire96 = (state.wire163 ^ state.wire96);
      state.wire96 = (state.wire6 | state.wire96);
      state.wire96 = (state.wire126 ^ state.wire96);
      state.wire96 = (state.wire14 & state.wire96);
      state.wire96 = (state.wire139 ^ state.wire96);
      // XORing in wire33 leaves wire33 itself unchanged. The resulting wire96 drives the products
      // with wire41, wire57 and wire3 that follow.
      state.wire96 = (state.wire96 ^ state.wire33);
      state.wire164 = (state.wire164 & ~state.wire96);
      state.wire164 = (state.wire137 ^ state.wire164);
      state.wire137 = (state.wire96 & ~state.wire41);
      // wire139 must read wire137 (wire96 & ~wire41) before the next statement XORs wire57 into
      // it. wire13 then absorbs that XOR.
      state.wire139 = (state.wire57 & state.wire137);
      state.wire137 = (state.wire137 ^ state.wire57);
      state.wire13 = (state.wire137 ^ state.wire13);
      state.wire158 = (state.wire158 | state.wire96);
      // wire137 is reused as wire41 | wire96. wire57 & wire137 and wire57 & ~wire137 split wire57
      // into two disjoint halves.
      state.wire137 = (state.wire41 | state.wire96);
      state.wire126 = (state.wire57 & ~state.wire137);
      state.wire126 = (state.wire96 ^ state.wire126);
      state.wire126 = (state.wire126 & state.wire3);
      state.wire163 = (state.wire57 & state.wire137);
      state.wire147 = (state.wire57 & ~state.wire137);
      state.wire153 = (state.wire3 & ~state.wire147);
      state.wire153 = (state.wire128 ^ state.wire153);
      // wire128 is read into wire153 first and only then replaced with wire137 & ~wire96. Because
      // wire137 is wire41 | wire96, this equals wire41 & ~wire96.
      state.wire128 = (state.wire137 & ~state.wire96);
      state.wire144 = (state.wire137 ^ state.wire57);
      state.wire74 = (state.wire3 | state.wire144);
      state.wire131 = (state.wire137 ^ state.wire131);
      state.wire126 = (state.wire131 ^ state.wire126);
      // wire96 & wire41 here, together with wire96 & ~wire41 and wire41 & ~wire96 above,
      // partitions the lanes by those two words. wire41 ^ wire96 (wire106) covers the union of the
      // last two.
      state.wire131 = (state.wire96 & state.wire41);
      state.wire99 = (state.wire3 | state.wire131);
      state.wire100 = (state.wire131 ^ state.wire57);
      state.wire100 = (state.wire100 ^ state.wire3);
      state.wire138 = (state.wire96 & ~state.wire131);
      state.wire139 = (state.wire138 ^ state.wire139);
      state.wire72 = (state.wire138 ^ state.wire72);
      state.wire72 = (state.wire3 | state.wire72);
      state.wire72 = (state.wire57 ^ state.wire72);
      state.wire150 = (state.wire138 ^ state.wire150);
      state.wire138 = (state.wire3 & ~state.wire150);
      state.wire106 = (state.wire41 ^ state.wire96);
      state.wire163 = (state.wire106 ^ state.wire163);
      state.wire163 = (state.wire3 | state.wire163);
      state.wire155 = (state.wire57 & state.wire106);
      state.wire155 = (state.wire131 ^ state.wire155);
      state.wire155 = (state.wire155 & ~state.wire3);
      state.wire155 = (state.wire150 ^ state.wire155);
      state.wire150 = (state.wire57 & state.wire106);
      state.wire150 = (state.wire128 ^ state.wire150);
      state.wire150 = (state.wire3 & ~state.wire150);
      state.wire106 = (state.wire57 & ~state.wire106);
      state.wire106 = (state.wire137 ^ state.wire106);
      state.wire106 = (state.wire3 | state.wire106);
      state.wire106 = (state.wire147 ^ state.wire106);
      // wire79 is folded with wire96 and then XORed into both wire163 and wire127. A lane flipped
      // in wire96 is therefore carried into all three.
      state.wire79 = (state.wire96 ^ state.wire79);
      state.wire163 = (state.wire79 ^ state.wire163);
      state.wire127 = (state.wire79 ^ state.wire127);
      state.wire124 = (state.wire96 | state.wire124);
      state.wire124 = (state.wire66 ^ state.wire124);
      state.wire66 = (state.wire3 & ~state.wire96);
      state.wire66 = (state.wire139 ^ state.wire66);
      // In lanes where wire96 is 1 the masked wire18 is 0, so the result is just wire97. Where
      // wire96 is 0, the result is wire18 ^ wire97.
      state.wire18 = (state.wire18 & ~state.wire96);
      state.wire18 = (state.wire97 ^ state.wire18);
      state.wire64 = (state.wire64 & ~state.wire96);
      state.wire64 = (state.wire151 ^ state.wire64);
      state.wire151 = (state.wire57 & ~state.wire96);
      // wire96 ^ (wire57 & ~wire96) equals wire96 | wire57. This OR is XORed into wire150 and then
      // ORed with wire3.
      state.wire151 = (state.wire96 ^ state.wire151);
      state.wire150 = (state.wire151 ^ state.wire150);
      state.wire151 = (state.wire3 | state.wire151);
      state.wire111 = (state.wire111 & ~state.wire96);
      state.wire111 = (state.wire116 ^ state.wire111);
      state.wire86 = (state.wire96 | state.wire86);
      state.wire86 = (state.wire143 ^ state.wire86);
      // A new group builds wire143, wire59, wire71 and wire75 from wire30, wire108, wire160,
      // wire59 and wire75, each masked by wire38 or wire6.
      state.wire143 = (state.wire75 & ~state.wire30);
      state.wire143 = (state.wire59 ^ state.wire143);
      state.wire59 = (state.wire143 & state.wire38);
      state.wire71 = (state.wire143 ^ state.wire71);
      state.wire143 = (state.wire108 & ~state.wire30);
      state.wire143 = (state.wire160 ^ state.wire143);
      state.wire59 = (state.wire143 ^ state.wire59);
      state.wire59 = (state.wire6 | state.wire59);
      state.wire75 = (state.wire75 & ~state.wire30);
      state.wire75 = (state.wire108 ^ state.wire75);
      state.wire75 = (state.wire75 & state.wire38);
      // wire160 is reused for wire30 ^ wire62. Every read of its incoming value happens earlier,
      // in the wire69 and wire143 chains.
      state.wire160 = (state.wire30 ^ state.wire62);
      state.wire162 = (state.wire160 ^ state.wire162);
      state.wire141 = (state.wire162 ^ state.wire141);
      state.wire87 = (state.wire160 ^ state.wire87);
      state.wire114 = (state.wire87 ^ state.wire114);
      state.wire114 = (state.wire46 & ~state.wire114);
      state.wire114 = (state.wire67 ^ state.wire114);
      // wire11 is XOR-updated with the finished wire114, which is then immediately reused for
      // wire30 | wire60.
      state.wire11 = (state.wire114 ^ state.wire11);
      state.wire114 = (state.wire30 | state.wire60);
      state.wire114 = (state.wire92 ^ state.wire114);
      state.wire69 = (state.wire114 ^ state.wire69);
      state.wire75 = (state.wire114 ^ state.wire75);
      state.wire59 = (state.wire75 ^ state.wire59);
      // wire30 | wire60 is recomputed rather than kept, because its first copy in wire114 was
      // XORed with wire92 on the next statement.
      state.wire75 = (state.wire30 | state.wire60);
      state.wire75 = (state.wire22 ^ state.wire75);
      state.wire75 = (state.wire75 & ~state.wire38);
      state.wire75 = (state.wire6 | state.wire75);
      state.wire75 = (state.wire69 ^ state.wire75);
      state.wire75 = (state.wire14 & ~state.wire75);
      state.wire69 = (state.wire30 | state.wire108);
      state.wire69 = (state.wire38 & state.wire69);
      state.wire69 = (state.wire143 ^ state.wire69);
      state.wire94 = (state.wire69 ^ state.wire94);
      state.wire78 = (state.wire94 ^ state.wire78);
      // wire29 takes its fold here. wire78 is then reused for wire45 ^ wire29, pairing the two
      // words updated so far in this call.
      state.wire29 = (state.wire78 ^ state.wire29);
      state.wire78 = (state.wire45 ^ state.wire29);
      state.wire95 = (state.wire29 | state.wire95);
      state.wire95 = (state.wire73 ^ state.wire95);
      // wire73 is overwritten only after the statement above read it. The mixed word in wire95 is
      // then split on wire121: wire73 takes its lanes where wire121 is 0, and wire95 takes the
      // inverted word where wire121 is 1.
      state.wire73 = (state.wire95 & ~state.wire121);
      state.wire95 = (state.wire121 & ~state.wire95);
      state.wire113 = (state.wire113 & ~state.wire29);
      state.wire113 = (state.wire110 ^ state.wire113);
      state.wire73 = (state.wire113 ^ state.wire73);
      // wire34 was read as a mask at the start of the call and is only now XOR-updated. That later
      // read of the new value is what the products with wire26 further down use.
      state.wire34 = (state.wire73 ^ state.wire34);
      state.wire95 = (state.wire113 ^ state.wire95);
      state.wire149 = (state.wire95 ^ state.wire149);
      state.wire145 = (state.wire145 & ~state.wire29);
      state.wire145 = (state.wire85 ^ state.wire145);
      state.wire85 = (state.wire145 & ~state.wire121);
      // The same split on wire121 as for wire73 and wire95 is applied to wire145 and wire85. The
      // halves are then recombined with wire107 and folded into wire62 and wire52.
      state.wire145 = (state.wire121 & ~state.wire145);
      state.wire95 = (state.wire45 & ~state.wire29);
      state.wire113 = (state.wire95 & ~state.wire37);
      state.wire73 = (state.wire95 & ~state.wire37);
      // wire110 keeps the lanes where both wire45 and wire29 are 1. It is read much later, in the
      // products with wire61 and wire53.
      state.wire110 = (state.wire45 & state.wire29);
      state.wire94 = (state.wire29 & ~state.wire110);
      state.wire69 = (state.wire37 | state.wire94);
      state.wire143 = (state.wire29 | state.wire45);
      // (wire29 | wire45) & ~wire29 equals wire45 & ~wire29: with wire29 = 1100 and wire45 = 1010,
      // 1110 & 0011 = 0010.
      state.wire143 = (state.wire143 & ~state.wire29);
      state.wire107 = (state.wire29 | state.wire107);
      state.wire107 = (state.wire120 ^ state.wire107);
      state.wire85 = (state.wire107 ^ state.wire85);
      // wire62 is XOR-updated here. Every product above that used wire62 saw its incoming value.
      state.wire62 = (state.wire85 ^ state.wire62);
      state.wire145 = (state.wire107 ^ state.wire145);
      state.wire52 = (state.wire145 ^ state.wire52);
      state.wire145 = (state.wire29 & ~state.wire45);
      state.wire122 = (state.wire30 ^ state.wire122);
      state.wire68 = (state.wire122 ^ state.wire68);
      state.wire68 = (state.wire68 & ~state.wire38);
      state.wire68 = (state.wire152 ^ state.wire68);
      state.wire68 = (state.wire46 & state.wire68);
      state.wire68 = (state.wire141 ^ state.wire68);
      // wire61 takes its fold. Together with wire15, wire23, wire31, wire7 and wire39, the new
      // wire61 is the input to everything down to the wire32 update.
      state.wire61 = (state.wire68 ^ state.wire61);
      state.wire68 = (state.wire31 | state.wire61);
      state.wire141 = (state.wire15 & ~state.wire61);
      state.wire152 = (state.wire15 & ~state.wire61);
      state.wire122 = (state.wire15 & state.wire61);
      state.wire122 = (state.wire31 & ~state.wire122);
      state.wire133 = (state.wire61 ^ state.wire133);
      state.wire107 = (state.wire61 & ~state.wire23);
      state.wire85 = (state.wire15 & state.wire107);
      state.wire120 = (state.wire61 & ~state.wire107);
      state.wire114 = (state.wire31 & ~state.wire120);
      state.wire92 = (state.wire15 & ~state.wire107);
      // wire107 ^ (wire15 & ~wire107) equals wire107 | wire15: 1100 ^ (1010 & 0011) = 1100 ^ 0010
      // = 1110.
      state.wire92 = (state.wire107 ^ state.wire92);
      state.wire67 = (state.wire61 & state.wire23);
      state.wire87 = (state.wire67 ^ state.wire15);
      state.wire68 = (state.wire87 ^ state.wire68);
      state.wire87 = (state.wire87 & state.wire31);
      state.wire160 = (state.wire15 & state.wire61);
      state.wire162 = (state.wire15 & ~state.wire61);
      state.wire162 = (state.wire162 & state.wire31);
      state.wire162 = (state.wire140 ^ state.wire162);
      state.wire162 = (state.wire7 & ~state.wire162);
      state.wire140 = (state.wire15 & ~state.wire61);
      state.wire140 = (state.wire107 ^ state.wire140);
      state.wire107 = (state.wire15 & state.wire61);
      state.wire107 = (state.wire67 ^ state.wire107);
      state.wire116 = (state.wire107 & state.wire31);
      state.wire97 = (state.wire107 & ~state.wire31);
      // wire107 ^ (wire107 & ~wire31) equals wire107 & wire31, the same value wire116 took just
      // above. It is then masked by wire7, and the OR with wire39 forces to 1 every lane where
      // wire39 is set.
      state.wire97 = (state.wire107 ^ state.wire97);
      state.wire97 = (state.wire7 & state.wire97);
      state.wire97 = (state.wire39 | state.wire97);
      state.wire107 = (state.wire15 & state.wire61);
      state.wire139 = (state.wire15 & ~state.wire61);
      state.wire139 = (state.wire67 ^ state.wire139);
      state.wire139 = (state.wire139 & state.wire31);
      state.wire139 = (state.wire133 ^ state.wire139);
      state.wire139 = (state.wire7 & state.wire139);
      // wire133 is reused for wire23 ^ wire61. Its XOR-updated value was last read into wire139
      // just above.
      state.wire133 = (state.wire23 ^ state.wire61);
      state.wire107 = (state.wire133 ^ state.wire107);
      state.wire107 = (state.wire107 & ~state.wire31);
      state.wire107 = (state.wire140 ^ state.wire107);
      state.wire67 = (state.wire15 & ~state.wire133);
      state.wire67 = (state.wire67 & state.wire31);
      state.wire141 = (state.wire133 ^ state.wire141);
      state.wire116 = (state.wire141 ^ state.wire116);
      state.wire116 = (state.wire7 & state.wire116);
      state.wire116 = (state.wire68 ^ state.wire116);
      state.wire87 = (state.wire133 ^ state.wire87);
      state.wire136 = (state.wire87 ^ state.wire136);
      // wire87 is reused for wire61 & ~wire110, with wire110 still the wire45 & wire29 product
      // from earlier. Its previous value has just been folded into wire136.
      state.wire87 = (state.wire61 & ~state.wire110);
      state.wire133 = (state.wire23 & ~state.wire61);
      state.wire68 = (state.wire31 & ~state.wire133);
      state.wire68 = (state.wire140 ^ state.wire68);
      state.wire68 = (state.wire7 & state.wire68);
      state.wire152 = (state.wire133 ^ state.wire152);
      state.wire140 = (state.wire31 & ~state.wire152);
      state.wire140 = (state.wire120 ^ state.wire140);
      state.wire68 = (state.wire140 ^ state.wire68);
      state.wire68 = (state.wire68 & ~state.wire39);
      state.wire68 = (state.wire116 ^ state.wire68);
      // wire50 absorbs the wire68 chain. Because of the AND-NOT with wire39, in lanes where wire39
      // is 1 it receives only wire116.
      state.wire50 = (state.wire68 ^ state.wire50);
      state.wire152 = (state.wire31 & ~state.wire152);
      state.wire152 = (state.wire92 ^ state.wire152);
      state.wire162 = (state.wire152 ^ state.wire162);
      state.wire152 = (state.wire133 | state.wire61);
      state.wire160 = (state.wire152 ^ state.wire160);
      state.wire122 = (state.wire160 ^ state.wire122);
      state.wire122 = (state.wire7 & state.wire122);
      state.wire122 = (state.wire114 ^ state.wire122);
      // The OR with wire39 sets every lane where wire39 is 1 before wire136 and wire28 are XORed
      // in. In those lanes wire122 ends as the inverse of wire136 ^ wire28.
      state.wire122 = (state.wire122 | state.wire39);
      state.wire122 = (state.wire136 ^ state.wire122);
      state.wire122 = (state.wire122 ^ state.wire28);
      state.wire85 = (state.wire152 ^ state.wire85);
      state.wire67 = (state.wire85 ^ state.wire67);
      state.wire139 = (state.wire67 ^ state.wire139);
      state.wire139 = (state.wire139 & ~state.wire39);
      state.wire139 = (state.wire162 ^ state.wire139);
      // wire54 is XOR-updated only here. All the products with wire54 above used its incoming
      // value.
      state.wire54 = (state.wire139 ^ state.wire54);
      state.wire139 = (state.wire15 & state.wire133);
      // wire133 ^ (wire15 & wire133) equals wire133 & ~wire15. This is then masked by ~wire7 and
      // combined into wire97, which is folded into wire32.
      state.wire139 = (state.wire133 ^ state.wire139);
      state.wire139 = (state.wire7 & ~state.wire139);
      state.wire139 = (state.wire107 ^ state.wire139);
      state.wire97 = (state.wire139 ^ state.wire97);
      state.wire32 = (state.wire97 ^ state.wire32);
      state.wire108 = (state.wire108 & ~state.wire30);
      state.wire108 = (state.wire60 ^ state.wire108);
      state.wire108 = (state.wire108 & state.wire38);
      state.wire108 = (state.wire6 | state.wire108);
      state.wire108 = (state.wire71 ^ state.wire108);
      state.wire75 = (state.wire108 ^ state.wire75);
      // wire55 takes its fold. Straight after, the new wire55 clears lanes out of wire48 and keeps
      // only its own lanes not in wire91.
      state.wire55 = (state.wire75 ^ state.wire55);
      state.wire48 = (state.wire48 & ~state.wire55);
      state.wire91 = (state.wire55 & ~state.wire91);
      state.wire75 = (state.wire30 | state.wire60);
      state.wire75 = (state.wire38 & ~state.wire75);
      state.wire65 = (state.wire75 ^ state.wire65);
      state.wire65 = (state.wire14 & state.wire65);
      state.wire65 = (state.wire59 ^ state.wire65);
      state.wire51 = (state.wire65 ^ state.wire51);
      // wire51 is folded and then XORed into wire142. The wire51 products that follow, with wire5,
      // wire27 and wire121, see this new value.
      state.wire142 = (state.wire51 ^ state.wire142);
      state.wire65 = (state.wire5 | state.wire51);
      state.wire59 = (state.wire27 | state.wire65);
      state.wire59 = (state.wire121 | state.wire59);
      state.wire65 = (state.wire27 | state.wire65);
      state.wire75 = (state.wire51 & ~state.wire5);
      state.wire108 = (state.wire75 & ~state.wire27);
      state.wire71 = (state.wire75 & ~state.wire121);
      state.wire97 = (state.wire75 ^ state.wire27);
      state.wire97 = (state.wire97 ^ state.wire121);
      // wire51 & ~(wire51 & ~wire5) equals wire51 & wire5: with wire51 = 1100 and wire5 = 1010,
      // wire75 = 0100 and 1100 & 1011 = 1000.
      state.wire139 = (state.wire51 & ~state.wire75);
      state.wire107 = (state.wire121 | state.wire139);
      state.wire107 = (state.wire51 ^ state.wire107);
      state.wire133 = (state.wire139 ^ state.wire27);
      state.wire133 = (state.wire133 & ~state.wire121);
      state.wire133 = (state.wire157 ^ state.wire133);
      state.wire65 = (state.wire139 ^ state.wire65);
      state.wire65 = (state.wire65 & ~state.wire121);
      state.wire65 = (state.wire51 ^ state.wire65);
      state.wire139 = (state.wire75 & ~state.wire27);
      state.wire157 = (state.wire27 | state.wire75);
      // wire76 was cleared of the wire121 lanes near the start of the call. Here it absorbs wire27
      // | wire75.
      state.wire76 = (state.wire157 ^ state.wire76);
      state.wire157 = (state.wire51 & ~state.wire27);
      state.wire162 = (state.wire51 & state.wire5);
      state.wire67 = (state.wire5 ^ state.wire51);
      state.wire85 = (state.wire67 & ~state.wire27);
      state.wire85 = (state.wire162 ^ state.wire85);
      state.wire161 = (state.wire85 ^ state.wire161);
      state.wire85 = (state.wire67 & ~state.wire27);
      state.wire85 = (state.wire75 ^ state.wire85);
      state.wire157 = (state.wire67 ^ state.wire157);
      state.wire157 = (state.wire121 | state.wire157);
      // wire75 is reused for wire5 & ~wire51, so wire75 | wire51 in wire162 just below equals
      // wire5 | wire51.
      state.wire75 = (state.wire5 & ~state.wire51);
      state.wire162 = (state.wire27 | state.wire75);
      state.wire162 = (state.wire67 ^ state.wire162);
      state.wire157 = (state.wire162 ^ state.wire157);
      state.wire162 = (state.wire27 | state.wire75);
      state.wire162 = (state.wire5 ^ state.wire162);
      state.wire152 = (state.wire121 | state.wire162);
      state.wire71 = (state.wire162 ^ state.wire71);
      state.wire162 = (state.wire75 | state.wire51);
      // wire162 & ~wire27 is computed three times, because each copy is immediately combined with
      // a different word: once feeding wire130 and wire59, once into wire152, and once into
      // wire136.
      state.wire136 = (state.wire162 & ~state.wire27);
      state.wire130 = (state.wire136 ^ state.wire130);
      state.wire59 = (state.wire136 ^ state.wire59);
      state.wire136 = (state.wire162 & ~state.wire27);
      state.wire136 = (state.wire51 ^ state.wire136);
      state.wire152 = (state.wire136 ^ state.wire152);
      state.wire136 = (state.wire162 & ~state.wire27);
      state.wire136 = (state.wire67 ^ state.wire136);
      state.wire136 = (state.wire121 | state.wire136);
      state.wire139 = (state.wire162 ^ state.wire139);
      state.wire136 = (state.wire139 ^ state.wire136);
      state.wire139 = (state.wire75 & ~state.wire27);
      state.wire139 = (state.wire67 ^ state.wire139);
      state.wire139 = (state.wire121 | state.wire139);
      state.wire139 = (state.wire142 ^ state.wire139);
      state.wire108 = (state.wire75 ^ state.wire108);
      state.wire108 = (state.wire108 ^ state.wire121);
      // A separate group starts here. It updates wire1, wire25 and wire80 and folds the result
      // into wire12, which then drives the products with wire4, wire112, wire146 and wire36.
      state.wire1 = (state.wire17 & ~state.wire1);
      state.wire25 = (state.wire1 & ~state.wire25);
      state.wire25 = (state.wire33 & ~state.wire25);
      state.wire80 = (state.wire25 ^ state.wire80);
      state.wire80 = (state.wire80 | state.wire63);
      state.wire80 = (state.wire103 ^ state.wire80);
      state.wire12 = (state.wire80 ^ state.wire12);
      state.wire80 = (state.wire12 & ~state.wire101);
      state.wire80 = (state.wire80 & ~state.wire36);
      state.wire103 = (state.wire12 & state.wire4);
      state.wire103 = (state.wire20 ^ state.wire103);
      state.wire25 = (state.wire4 ^ state.wire12);
      state.wire33 = (state.wire12 & ~state.wire112);
      // wire112 ^ (wire12 & ~wire112) equals wire112 | wire12. The OR with wire36 then sets every
      // lane where wire36 is 1.
      state.wire33 = (state.wire112 ^ state.wire33);
      state.wire33 = (state.wire33 | state.wire36);
      state.wire1 = (state.wire12 & state.wire4);
      state.wire1 = (state.wire70 ^ state.wire1);
      state.wire70 = (state.wire12 & ~state.wire146);
      state.wire70 = (state.wire112 ^ state.wire70);
      state.wire17 = (state.wire70 | state.wire36);
      state.wire17 = (state.wire25 ^ state.wire17);
      // wire70 | wire36 is taken once into wire17 and then again into wire70 itself. The
      // self-update must follow the read by wire17.
      state.wire70 = (state.wire70 | state.wire36);
      state.wire70 = (state.wire1 ^ state.wire70);
      state.wire70 = (state.wire28 | state.wire70);
      state.wire1 = (state.wire12 & ~state.wire20);
      state.wire1 = (state.wire98 ^ state.wire1);
      state.wire33 = (state.wire1 ^ state.wire33);
      state.wire104 = (state.wire12 & state.wire104);
      state.wire104 = (state.wire36 | state.wire104);
      state.wire1 = (state.wire12 & ~state.wire4);
      state.wire1 = (state.wire146 ^ state.wire1);
      state.wire104 = (state.wire1 ^ state.wire104);
      state.wire70 = (state.wire104 ^ state.wire70);
      state.wire129 = (state.wire12 & ~state.wire129);
      state.wire129 = (state.wire101 ^ state.wire129);
      state.wire80 = (state.wire129 ^ state.wire80);
      state.wire129 = (state.wire12 & ~state.wire146);
      state.wire129 = (state.wire129 & ~state.wire36);
      state.wire129 = (state.wire103 ^ state.wire129);
      state.wire129 = (state.wire129 & ~state.wire28);
      state.wire129 = (state.wire17 ^ state.wire129);
      state.wire146 = (state.wire12 & state.wire146);
      state.wire146 = (state.wire112 ^ state.wire146);
      state.wire77 = (state.wire146 ^ state.wire77);
      state.wire77 = (state.wire28 | state.wire77);
      state.wire77 = (state.wire33 ^ state.wire77);
      state.wire33 = (state.wire58 & ~state.wire77);
      state.wire33 = (state.wire70 ^ state.wire33);
      // wire63 takes its fold. In lanes where wire58 is 0, the AND-NOT leaves those lanes equal to
      // wire70.
      state.wire63 = (state.wire33 ^ state.wire63);
      state.wire33 = (state.wire31 & ~state.wire63);
      state.wire112 = (state.wire39 & ~state.wire33);
      state.wire17 = (state.wire33 ^ state.wire39);
      state.wire17 = (state.wire17 & ~state.wire55);
      state.wire103 = (state.wire39 & state.wire33);
      state.wire103 = (state.wire103 & ~state.wire55);
      state.wire103 = (state.wire33 ^ state.wire103);
      state.wire101 = (state.wire31 & ~state.wire33);
      state.wire104 = (state.wire39 & ~state.wire101);
      state.wire104 = (state.wire101 ^ state.wire104);
      state.wire101 = (state.wire39 & ~state.wire101);
      state.wire101 = (state.wire55 | state.wire101);
      state.wire1 = (state.wire39 & ~state.wire33);
      // wire63 ^ wire31 here is used alongside wire31 & ~wire63 and wire63 & wire31, so the
      // products that follow can pick out any combination of the two bits.
      state.wire98 = (state.wire63 ^ state.wire31);
      state.wire25 = (state.wire39 & state.wire98);
      state.wire25 = (state.wire33 ^ state.wire25);
      state.wire142 = (state.wire39 & state.wire98);
      state.wire67 = (state.wire98 ^ state.wire39);
      state.wire67 = (state.wire67 & ~state.wire55);
      state.wire112 = (state.wire98 ^ state.wire112);
      state.wire101 = (state.wire112 ^ state.wire101);
      state.wire98 = (state.wire39 & ~state.wire98);
      state.wire98 = (state.wire33 ^ state.wire98);
      state.wire48 = (state.wire98 ^ state.wire48);
      // wire48 already lost its wire55 lanes above. Here it is XORed with wire98 and then kept
      // only in the lanes where wire47 is 0.
      state.wire48 = (state.wire47 & ~state.wire48);
      state.wire98 = (state.wire63 & state.wire31);
      state.wire98 = (state.wire39 & state.wire98);
      state.wire98 = (state.wire31 ^ state.wire98);
      state.wire98 = (state.wire55 | state.wire98);
      state.wire33 = (state.wire39 & ~state.wire63);
      state.wire98 = (state.wire33 ^ state.wire98);
      state.wire124 = (state.wire63 & ~state.wire124);
      state.wire124 = (state.wire64 ^ state.wire124);
      // wire12 is XOR-updated a second time in the same call. The products with wire12 earlier in
      // the group used the value left by its first update.
      state.wire12 = (state.wire124 ^ state.wire12);
      state.wire164 = (state.wire164 & ~state.wire63);
      state.wire164 = (state.wire86 ^ state.wire164);
      // wire30, the main selector of the first part of the call, is XOR-updated only here. Every
      // earlier product used the value after its first fold.
      state.wire30 = (state.wire164 ^ state.wire30);
      state.wire164 = (state.wire63 | state.wire31);
      state.wire118 = (state.wire164 ^ state.wire118);
      state.wire124 = (state.wire55 & ~state.wire118);
      state.wire124 = (state.wire104 ^ state.wire124);
      state.wire124 = (state.wire47 & ~state.wire124);
      state.wire118 = (state.wire55 | state.wire118);
      state.wire64 = (state.wire55 & ~state.wire164);
      state.wire64 = (state.wire112 ^ state.wire64);
      state.wire64 = (state.wire47 & state.wire64);
      state.wire112 = (state.wire39 & state.wire63);
      state.wire111 = (state.wire63 & ~state.wire111);
      state.wire111 = (state.wire86 ^ state.wire111);
      // wire26 takes its fold. The next products pair it with wire34 (already updated) and with
      // wire50.
      state.wire26 = (state.wire111 ^ state.wire26);
      state.wire111 = (state.wire50 & state.wire26);
      state.wire86 = (state.wire34 ^ state.wire26);
      state.wire33 = (state.wire34 & state.wire26);
      state.wire162 = (state.wire34 & ~state.wire26);
      // wire26 | (wire34 & ~wire26) equals wire26 | wire34, the same value wire92 takes two
      // statements later.
      state.wire114 = (state.wire26 | state.wire162);
      state.wire160 = (state.wire26 & ~state.wire34);
      state.wire92 = (state.wire26 | state.wire34);
      state.wire68 = (state.wire39 & ~state.wire63);
      // wire63 ^ (wire39 & ~wire63) equals wire63 | wire39: 1100 ^ (1010 & 0011) = 1110.
      state.wire68 = (state.wire63 ^ state.wire68);
      state.wire116 = (state.wire68 & ~state.wire55);
      state.wire158 = (state.wire63 & state.wire158);
      state.wire158 = (state.wire18 ^ state.wire158);
      // wire40 absorbs wire158, which was masked by wire63 after its earlier fold and then XORed
      // with wire18.
      state.wire40 = (state.wire158 ^ state.wire40);
      state.wire123 = (state.wire63 ^ state.wire123);
      state.wire91 = (state.wire123 ^ state.wire91);
      state.wire67 = (state.wire123 ^ state.wire67);
      state.wire67 = (state.wire47 & state.wire67);
      state.wire67 = (state.wire91 ^ state.wire67);
      // wire91 is reused for wire63 & ~wire31. Its previous value was consumed into wire67 just
      // above.
      state.wire91 = (state.wire63 & ~state.wire31);
      state.wire142 = (state.wire91 ^ state.wire142);
      state.wire17 = (state.wire142 ^ state.wire17);
      state.wire48 = (state.wire17 ^ state.wire48);
      state.wire125 = (state.wire91 ^ state.wire125);
      state.wire125 = (state.wire125 & ~state.wire55);
      state.wire125 = (state.wire25 ^ state.wire125);
      state.wire125 = (state.wire47 & state.wire125);
      state.wire125 = (state.wire103 ^ state.wire125);
      // The OR with wire89 sets every lane where wire89 is 1. In those lanes wire8 therefore
      // absorbs the inverse of wire112.
      state.wire125 = (state.wire89 | state.wire125);
      state.wire112 = (state.wire91 ^ state.wire112);
      state.wire112 = (state.wire47 & ~state.wire112);
      state.wire112 = (state.wire101 ^ state.wire112);
      state.wire125 = (state.wire112 ^ state.wire125);
      state.wire8 = (state.wire125 ^ state.wire8);
      state.wire125 = (state.wire39 & state.wire91);
      // wire91 ^ (wire39 & wire91) equals wire91 & ~wire39. It is then narrowed by ~wire55 and
      // XORed with wire164 (wire63 | wire31).
      state.wire125 = (state.wire91 ^ state.wire125);
      state.wire125 = (state.wire125 & ~state.wire55);
      state.wire125 = (state.wire164 ^ state.wire125);
      state.wire124 = (state.wire125 ^ state.wire124);
      state.wire124 = (state.wire124 & ~state.wire89);
      state.wire124 = (state.wire48 ^ state.wire124);
      state.wire124 = (state.wire124 ^ state.wire58);
      state.wire1 = (state.wire91 ^ state.wire1);
      state.wire116 = (state.wire1 ^ state.wire116);
      state.wire64 = (state.wire116 ^ state.wire64);
      state.wire91 = (state.wire31 | state.wire91);
      state.wire116 = (state.wire91 ^ state.wire39);
      state.wire116 = (state.wire116 & ~state.wire55);
      state.wire116 = (state.wire68 ^ state.wire116);
      state.wire116 = (state.wire47 & ~state.wire116);
      state.wire116 = (state.wire98 ^ state.wire116);
      state.wire116 = (state.wire89 | state.wire116);
      state.wire116 = (state.wire67 ^ state.wire116);
      // wire60 takes its fold. The next statements all pair it with the updated wire30; wire67,
      // wire68 and wire48 all receive wire60 & ~wire30.
      state.wire60 = (state.wire116 ^ state.wire60);
      state.wire116 = (state.wire30 | state.wire60);
      // wire60 ^ (wire30 | wire60) equals wire30 & ~wire60: 1010 ^ 1110 = 0100 when wire60 = 1010
      // and wire30 = 1100.
      state.wire116 = (state.wire60 ^ state.wire116);
      state.wire67 = (state.wire60 & ~state.wire30);
      state.wire98 = (state.wire60 & ~state.wire122);
      state.wire68 = (state.wire60 & ~state.wire30);
      state.wire1 = (state.wire30 | state.wire60);
      state.wire48 = (state.wire60 & ~state.wire30);
      state.wire91 = (state.wire39 & state.wire91);
      state.wire91 = (state.wire164 ^ state.wire91);
      state.wire118 = (state.wire91 ^ state.wire118);
      state.wire118 = (state.wire47 & state.wire118);
      state.wire91 = (state.wire55 | state.wire91);
      state.wire91 = (state.wire104 ^ state.wire91);
      state.wire118 = (state.wire91 ^ state.wire118);
      state.wire118 = (state.wire118 & ~state.wire89);
      state.wire118 = (state.wire64 ^ state.wire118);
      // wire10 absorbs the wire118 chain, which is masked by wire47 and by ~wire89 before the
      // final XOR with wire64.
      state.wire10 = (state.wire118 ^ state.wire10);
      state.wire77 = (state.wire77 & ~state.wire58);
      state.wire77 = (state.wire70 ^ state.wire77);
      // wire53 takes its fold. Its products with wire29, wire45, wire110, wire145 and wire37 feed
      // wire2, wire4, wire16 and wire22 in turn.
      state.wire53 = (state.wire77 ^ state.wire53);
      state.wire77 = (state.wire29 ^ state.wire53);
      state.wire77 = (state.wire77 & ~state.wire37);
      state.wire70 = (state.wire53 & state.wire110);
      state.wire70 = (state.wire70 & ~state.wire37);
      state.wire118 = (state.wire53 & state.wire145);
      state.wire118 = (state.wire78 ^ state.wire118);
      state.wire118 = (state.wire118 & ~state.wire37);
      state.wire64 = (state.wire53 & state.wire78);
      // wire78 ^ (wire53 & wire78) equals wire78 & ~wire53, the lanes of wire45 ^ wire29 where
      // wire53 is 0.
      state.wire64 = (state.wire78 ^ state.wire64);
      state.wire91 = (state.wire53 & ~state.wire29);
      state.wire91 = (state.wire91 & state.wire37);
      state.wire104 = (state.wire53 & ~state.wire45);
      state.wire113 = (state.wire104 ^ state.wire113);
      state.wire113 = (state.wire61 & state.wire113);
      state.wire104 = (state.wire53 & ~state.wire45);
      state.wire104 = (state.wire94 ^ state.wire104);
      state.wire118 = (state.wire104 ^ state.wire118);
      state.wire113 = (state.wire118 ^ state.wire113);
      state.wire113 = (state.wire113 | state.wire7);
      state.wire118 = (state.wire95 ^ state.wire53);
      state.wire118 = (state.wire118 ^ state.wire37);
      state.wire104 = (state.wire53 & ~state.wire29);
      state.wire104 = (state.wire29 ^ state.wire104);
      state.wire164 = (state.wire104 & ~state.wire37);
      state.wire164 = (state.wire78 ^ state.wire164);
      state.wire104 = (state.wire37 | state.wire104);
      state.wire104 = (state.wire53 ^ state.wire104);
      state.wire104 = (state.wire61 & state.wire104);
      state.wire104 = (state.wire164 ^ state.wire104);
      state.wire113 = (state.wire104 ^ state.wire113);
      // wire2 takes its fold. wire113, wire104 and wire125 all receive wire2 & ~wire149 before
      // each is used differently.
      state.wire2 = (state.wire113 ^ state.wire2);
      state.wire113 = (state.wire2 & ~state.wire149);
      state.wire104 = (state.wire2 & ~state.wire149);
      state.wire164 = (state.wire162 & state.wire2);
      state.wire164 = (state.wire10 | state.wire164);
      state.wire125 = (state.wire2 & ~state.wire149);
      // wire2 ^ (wire2 & ~wire149) equals wire2 & wire149.
      state.wire125 = (state.wire2 ^ state.wire125);
      state.wire112 = (state.wire86 & ~state.wire2);
      state.wire101 = (state.wire2 & ~state.wire160);
      state.wire101 = (state.wire101 & ~state.wire10);
      state.wire103 = (state.wire53 & ~state.wire29);
      state.wire103 = (state.wire110 ^ state.wire103);
      state.wire73 = (state.wire103 ^ state.wire73);
      state.wire73 = (state.wire61 & state.wire73);
      state.wire103 = (state.wire53 & state.wire110);
      state.wire103 = (state.wire78 ^ state.wire103);
      state.wire25 = (state.wire53 & state.wire45);
      state.wire91 = (state.wire25 ^ state.wire91);
      state.wire91 = (state.wire61 & state.wire91);
      state.wire91 = (state.wire70 ^ state.wire91);
      state.wire91 = (state.wire7 | state.wire91);
      state.wire25 = (state.wire37 | state.wire25);
      state.wire25 = (state.wire64 ^ state.wire25);
      state.wire73 = (state.wire25 ^ state.wire73);
      state.wire95 = (state.wire53 & state.wire95);
      state.wire95 = (state.wire29 ^ state.wire95);
      state.wire69 = (state.wire95 ^ state.wire69);
      state.wire69 = (state.wire61 & ~state.wire69);
      state.wire145 = (state.wire145 ^ state.wire53);
      state.wire95 = (state.wire53 & ~state.wire110);
      state.wire95 = (state.wire143 ^ state.wire95);
      state.wire95 = (state.wire37 & ~state.wire95);
      state.wire95 = (state.wire103 ^ state.wire95);
      state.wire87 = (state.wire95 ^ state.wire87);
      state.wire91 = (state.wire87 ^ state.wire91);
      // wire4 is folded only now. Its earlier reads, in the group driven by wire12, saw the
      // incoming value.
      state.wire4 = (state.wire91 ^ state.wire4);
      state.wire91 = (state.wire12 & state.wire4);
      state.wire87 = (state.wire4 & state.wire26);
      state.wire95 = (state.wire50 & state.wire87);
      state.wire111 = (state.wire87 ^ state.wire111);
      state.wire143 = (state.wire4 & ~state.wire26);
      // wire4 & ~(wire4 & ~wire26) equals wire4 & wire26, the same lanes as wire87 above.
      state.wire25 = (state.wire4 & ~state.wire143);
      state.wire64 = (state.wire50 & ~state.wire25);
      state.wire70 = (state.wire50 & ~state.wire143);
      // wire17, wire142, wire123 and wire158 all take wire50 & wire143. wire143 itself is
      // overwritten only after the last of them.
      state.wire17 = (state.wire50 & state.wire143);
      state.wire142 = (state.wire50 & state.wire143);
      state.wire123 = (state.wire50 & state.wire143);
      state.wire123 = (state.wire26 ^ state.wire123);
      state.wire95 = (state.wire143 ^ state.wire95);
      state.wire158 = (state.wire50 & state.wire143);
      state.wire143 = (state.wire50 & ~state.wire143);
      state.wire143 = (state.wire26 ^ state.wire143);
      state.wire18 = (state.wire50 & ~state.wire4);
      // wire4 ^ (wire50 & ~wire4) equals wire4 | wire50.
      state.wire18 = (state.wire4 ^ state.wire18);
      state.wire140 = (state.wire26 ^ state.wire4);
      state.wire70 = (state.wire140 ^ state.wire70);
      state.wire120 = (state.wire50 & ~state.wire140);
      state.wire120 = (state.wire87 ^ state.wire120);
      state.wire87 = (state.wire50 & state.wire140);
      state.wire87 = (state.wire25 ^ state.wire87);
      state.wire25 = (state.wire26 | state.wire4);
      state.wire158 = (state.wire25 ^ state.wire158);
      state.wire64 = (state.wire25 ^ state.wire64);
      state.wire141 = (state.wire50 & ~state.wire4);
      state.wire141 = (state.wire140 ^ state.wire141);
      state.wire79 = (state.wire50 & ~state.wire4);
      state.wire79 = (state.wire25 ^ state.wire79);
      state.wire25 = (state.wire26 & ~state.wire4);
      state.wire147 = (state.wire50 & state.wire25);
      state.wire142 = (state.wire25 ^ state.wire142);
      // wire25 | wire4 equals wire26 | wire4, since wire25 is wire26 & ~wire4.
      state.wire137 = (state.wire25 | state.wire4);
      state.wire128 = (state.wire50 & state.wire137);
      state.wire128 = (state.wire140 ^ state.wire128);
      state.wire131 = (state.wire50 & state.wire137);
      state.wire131 = (state.wire26 ^ state.wire131);
      state.wire154 = (state.wire53 & ~state.wire94);
      state.wire154 = (state.wire78 ^ state.wire154);
      state.wire154 = (state.wire37 | state.wire154);
      state.wire154 = (state.wire103 ^ state.wire154);
      state.wire69 = (state.wire154 ^ state.wire69);
      state.wire69 = (state.wire69 & ~state.wire7);
      state.wire69 = (state.wire73 ^ state.wire69);
      // wire16 takes its fold. wire69, wire73, wire154 and wire103 then hold its products with
      // wire32.
      state.wire16 = (state.wire69 ^ state.wire16);
      state.wire69 = (state.wire16 & ~state.wire32);
      // wire32 ^ (wire16 & ~wire32) equals wire32 | wire16.
      state.wire69 = (state.wire32 ^ state.wire69);
      state.wire73 = (state.wire16 & ~state.wire32);
      state.wire154 = (state.wire32 ^ state.wire16);
      state.wire103 = (state.wire16 & state.wire32);
      // wire94 still holds wire29 & ~wire110 from earlier, and its copy in wire154 has already
      // been used. Here it is masked by wire53.
      state.wire94 = (state.wire53 & ~state.wire94);
      state.wire94 = (state.wire110 ^ state.wire94);
      state.wire77 = (state.wire94 ^ state.wire77);
      state.wire94 = (state.wire61 & ~state.wire77);
      state.wire94 = (state.wire118 ^ state.wire94);
      state.wire77 = (state.wire61 & state.wire77);
      state.wire118 = (state.wire45 ^ state.wire53);
      state.wire118 = (state.wire118 & ~state.wire37);
      state.wire118 = (state.wire145 ^ state.wire118);
      state.wire77 = (state.wire118 ^ state.wire77);
      state.wire77 = (state.wire77 & ~state.wire7);
      state.wire77 = (state.wire94 ^ state.wire77);
      // wire22 takes its fold. The products that follow combine it with wire60 and wire30, both
      // updated earlier in the call.
      state.wire22 = (state.wire77 ^ state.wire22);
      state.wire77 = (state.wire60 | state.wire22);
      state.wire48 = (state.wire77 ^ state.wire48);
      // (wire60 | wire22) & ~wire60 equals wire22 & ~wire60, the value wire77 takes again a little
      // further down.
      state.wire94 = (state.wire77 & ~state.wire60);
      state.wire94 = (state.wire30 | state.wire94);
      state.wire118 = (state.wire22 & state.wire60);
      state.wire145 = (state.wire30 | state.wire118);
      state.wire145 = (state.wire77 ^ state.wire145);
      state.wire110 = (state.wire30 | state.wire118);
      state.wire78 = (state.wire60 & ~state.wire118);
      state.wire132 = (state.wire78 ^ state.wire30);
      state.wire68 = (state.wire22 ^ state.wire68);
      state.wire82 = (state.wire22 ^ state.wire60);
      state.wire81 = (state.wire30 | state.wire82);
      state.wire81 = (state.wire118 ^ state.wire81);
      state.wire102 = (state.wire82 & ~state.wire30);
      state.wire102 = (state.wire77 ^ state.wire102);
      state.wire77 = (state.wire22 & ~state.wire60);
      state.wire110 = (state.wire77 ^ state.wire110);
      state.wire56 = (state.wire77 & ~state.wire30);
      state.wire56 = (state.wire60 ^ state.wire56);
      // wire119 must read wire77 & ~wire30 before wire77 is overwritten with the same product.
      // wire77 then gets wire82 XORed in.
      state.wire119 = (state.wire77 & ~state.wire30);
      state.wire77 = (state.wire77 & ~state.wire30);
      state.wire77 = (state.wire82 ^ state.wire77);
      state.wire88 = (state.wire146 ^ state.wire88);
      state.wire88 = (state.wire28 | state.wire88);
      state.wire88 = (state.wire80 ^ state.wire88);
      state.wire80 = (state.wire58 & ~state.wire88);
      state.wire80 = (state.wire129 ^ state.wire80);
      // wire49 takes its fold. Its ORs into wire138, wire72, wire150, wire74 and wire155 lead to
      // the updates of wire14 and wire0.
      state.wire49 = (state.wire80 ^ state.wire49);
      state.wire138 = (state.wire49 | state.wire138);
      state.wire138 = (state.wire99 ^ state.wire138);
      state.wire138 = (state.wire134 | state.wire138);
      state.wire72 = (state.wire49 | state.wire72);
      state.wire72 = (state.wire127 ^ state.wire72);
      state.wire150 = (state.wire49 | state.wire150);
      state.wire150 = (state.wire66 ^ state.wire150);
      state.wire150 = (state.wire150 & ~state.wire134);
      state.wire144 = (state.wire144 & ~state.wire49);
      state.wire144 = (state.wire100 ^ state.wire144);
      state.wire74 = (state.wire49 | state.wire74);
      state.wire74 = (state.wire106 ^ state.wire74);
      state.wire74 = (state.wire134 | state.wire74);
      state.wire74 = (state.wire144 ^ state.wire74);
      // wire14 was an AND mask in the first part of the call and is XOR-updated here.
      state.wire14 = (state.wire74 ^ state.wire14);
      state.wire74 = (state.wire14 | state.wire30);
      state.wire144 = (state.wire1 & ~state.wire14);
      state.wire155 = (state.wire49 | state.wire155);
      state.wire155 = (state.wire163 ^ state.wire155);
      state.wire138 = (state.wire155 ^ state.wire138);
      // wire0 takes its fold. wire54 & ~wire0 is then taken into several words, each combined
      // differently.
      state.wire0 = (state.wire138 ^ state.wire0);
      state.wire138 = (state.wire32 & ~state.wire0);
      state.wire138 = (state.wire8 & ~state.wire138);
      state.wire155 = (state.wire54 & ~state.wire0);
      state.wire163 = (state.wire54 & ~state.wire0);
      state.wire106 = (state.wire54 & state.wire0);
      state.wire100 = (state.wire54 & state.wire0);
      state.wire100 = (state.wire30 & ~state.wire100);
      state.wire66 = (state.wire54 & ~state.wire0);
      // wire73 still holds wire16 & ~wire32. Here it is narrowed to the wire0 lanes.
      state.wire73 = (state.wire0 & state.wire73);
      state.wire154 = (state.wire154 & ~state.wire0);
      state.wire127 = (state.wire54 & ~state.wire0);
      state.wire127 = (state.wire127 & state.wire30);
      state.wire99 = (state.wire54 & ~state.wire0);
      state.wire13 = (state.wire13 & ~state.wire49);
      state.wire13 = (state.wire153 ^ state.wire13);
      state.wire13 = (state.wire134 | state.wire13);
      state.wire13 = (state.wire72 ^ state.wire13);
      // wire36 absorbs wire13, which was built from wire49, wire153, wire134 and wire72.
      state.wire36 = (state.wire13 ^ state.wire36);
      state.wire151 = (state.wire151 & ~state.wire49);
      state.wire151 = (state.wire126 ^ state.wire151);
      state.wire150 = (state.wire151 ^ state.wire150);
      // wire105 takes its fold. The products down to the wire164 update combine it with wire34,
      // wire26, wire160, wire114, wire92 and wire86, and with masks from wire2 and wire10.
      state.wire105 = (state.wire150 ^ state.wire105);
      state.wire150 = (state.wire105 & state.wire160);
      state.wire150 = (state.wire150 & ~state.wire2);
      state.wire151 = (state.wire160 ^ state.wire105);
      state.wire151 = (state.wire2 | state.wire151);
      state.wire126 = (state.wire105 & state.wire34);
      state.wire126 = (state.wire33 ^ state.wire126);
      state.wire33 = (state.wire126 & ~state.wire2);
      state.wire13 = (state.wire105 & state.wire114);
      state.wire13 = (state.wire2 | state.wire13);
      state.wire72 = (state.wire105 & ~state.wire92);
      state.wire72 = (state.wire86 ^ state.wire72);
      state.wire112 = (state.wire72 ^ state.wire112);
      state.wire112 = (state.wire112 & ~state.wire10);
      state.wire112 = (state.wire150 ^ state.wire112);
      state.wire150 = (state.wire105 & ~state.wire34);
      state.wire150 = (state.wire86 ^ state.wire150);
      state.wire13 = (state.wire150 ^ state.wire13);
      state.wire150 = (state.wire105 & state.wire34);
      // wire34 ^ (wire105 & wire34) equals wire34 & ~wire105. The OR with wire2 then sets the
      // lanes where wire2 is 1.
      state.wire150 = (state.wire34 ^ state.wire150);
      state.wire150 = (state.wire2 | state.wire150);
      state.wire162 = (state.wire105 & state.wire162);
      state.wire151 = (state.wire162 ^ state.wire151);
      state.wire151 = (state.wire151 | state.wire10);
      state.wire162 = (state.wire105 & state.wire34);
      state.wire162 = (state.wire160 ^ state.wire162);
      state.wire162 = (state.wire162 & ~state.wire2);
      state.wire162 = (state.wire126 ^ state.wire162);
      state.wire162 = (state.wire162 & ~state.wire10);
      state.wire162 = (state.wire13 ^ state.wire162);
      state.wire13 = (state.wire2 | state.wire105);
      state.wire13 = (state.wire10 & state.wire13);
      state.wire126 = (state.wire105 & ~state.wire86);
      state.wire126 = (state.wire34 ^ state.wire126);
      state.wire153 = (state.wire2 | state.wire126);
      state.wire80 = (state.wire105 & ~state.wire34);
      state.wire80 = (state.wire2 | state.wire80);
      state.wire80 = (state.wire126 ^ state.wire80);
      state.wire92 = (state.wire105 & ~state.wire92);
      state.wire92 = (state.wire160 ^ state.wire92);
      state.wire126 = (state.wire105 & state.wire160);
      state.wire126 = (state.wire26 ^ state.wire126);
      state.wire126 = (state.wire2 | state.wire126);
      state.wire126 = (state.wire72 ^ state.wire126);
      state.wire101 = (state.wire126 ^ state.wire101);
      state.wire126 = (state.wire105 & ~state.wire26);
      state.wire126 = (state.wire86 ^ state.wire126);
      state.wire150 = (state.wire126 ^ state.wire150);
      state.wire13 = (state.wire150 ^ state.wire13);
      state.wire150 = (state.wire10 | state.wire150);
      state.wire150 = (state.wire80 ^ state.wire150);
      state.wire33 = (state.wire126 ^ state.wire33);
      state.wire33 = (state.wire33 | state.wire10);
      state.wire33 = (state.wire92 ^ state.wire33);
      state.wire92 = (state.wire105 & ~state.wire160);
      state.wire92 = (state.wire34 ^ state.wire92);
      state.wire92 = (state.wire92 & ~state.wire2);
      state.wire151 = (state.wire92 ^ state.wire151);
      state.wire114 = (state.wire105 & state.wire114);
      state.wire114 = (state.wire160 ^ state.wire114);
      state.wire153 = (state.wire114 ^ state.wire153);
      state.wire164 = (state.wire153 ^ state.wire164);
      // wire58 was last read by the wire80 step above and is replaced by wire88 & ~wire58 before
      // wire35 absorbs it.
      state.wire58 = (state.wire88 & ~state.wire58);
      state.wire58 = (state.wire129 ^ state.wire58);
      state.wire35 = (state.wire58 ^ state.wire35);
      state.wire161 = (state.wire35 | state.wire161);
      state.wire161 = (state.wire133 ^ state.wire161);
      state.wire161 = (state.wire161 & state.wire43);
      state.wire65 = (state.wire65 & ~state.wire35);
      state.wire65 = (state.wire108 ^ state.wire65);
      state.wire75 = (state.wire35 | state.wire75);
      state.wire75 = (state.wire97 ^ state.wire75);
      state.wire97 = (state.wire19 & ~state.wire35);
      state.wire108 = (state.wire19 & ~state.wire97);
      state.wire133 = (state.wire3 | state.wire108);
      state.wire58 = (state.wire27 | state.wire108);
      state.wire108 = (state.wire27 | state.wire108);
      state.wire108 = (state.wire57 & state.wire108);
      state.wire129 = (state.wire97 & ~state.wire27);
      // wire97 ^ (wire97 & ~wire27) equals wire97 & wire27, which is then narrowed to the wire57
      // lanes.
      state.wire129 = (state.wire97 ^ state.wire129);
      state.wire129 = (state.wire57 & state.wire129);
      state.wire157 = (state.wire157 & ~state.wire35);
      state.wire157 = (state.wire152 ^ state.wire157);
      state.wire161 = (state.wire157 ^ state.wire161);
      // wire6 was a mask in the first part of the call. It is folded only here, with a word gated
      // by wire43.
      state.wire6 = (state.wire161 ^ state.wire6);
      state.wire161 = (state.wire6 | state.wire122);
      // (wire6 | wire122) ^ wire122 equals wire6 & ~wire122: 1100 | 1010 = 1110, and 1110 ^ 1010 =
      // 0100.
      state.wire161 = (state.wire122 ^ state.wire161);
      // wire157 copies wire161 & wire60 before wire161 is narrowed to the same value. The read has
      // to come first.
      state.wire157 = (state.wire161 & state.wire60);
      state.wire161 = (state.wire161 & state.wire60);
      state.wire152 = (state.wire60 & ~state.wire6);
      state.wire152 = (state.wire52 & ~state.wire152);
      state.wire88 = (state.wire6 | state.wire122);
      // wire153 takes wire88 & ~wire60 before wire88 is widened with wire60 on the next statement.
      state.wire153 = (state.wire88 & ~state.wire60);
      state.wire88 = (state.wire60 | state.wire88);
      state.wire114 = (state.wire35 ^ state.wire27);
      state.wire114 = (state.wire57 & state.wire114);
      state.wire160 = (state.wire35 & ~state.wire27);
      state.wire160 = (state.wire19 ^ state.wire160);
      state.wire160 = (state.wire57 & ~state.wire160);
      state.wire160 = (state.wire19 ^ state.wire160);
      state.wire160 = (state.wire3 | state.wire160);
      state.wire160 = (state.wire129 ^ state.wire160);
      // wire160 is masked by ~wire11, the value wire11 took earlier in this call.
      state.wire160 = (state.wire160 & ~state.wire11);
      state.wire130 = (state.wire35 | state.wire130);
      state.wire130 = (state.wire59 ^ state.wire130);
      state.wire130 = (state.wire43 & ~state.wire130);
      state.wire130 = (state.wire65 ^ state.wire130);
      // wire135 takes its fold. It then masks the words folded into wire39, wire45 and wire134 and
      // wire33.
      state.wire135 = (state.wire130 ^ state.wire135);
      state.wire151 = (state.wire151 & ~state.wire135);
      state.wire151 = (state.wire13 ^ state.wire151);
      state.wire39 = (state.wire151 ^ state.wire39);
      state.wire101 = (state.wire101 & ~state.wire135);
      state.wire101 = (state.wire164 ^ state.wire101);
      state.wire45 = (state.wire101 ^ state.wire45);
      state.wire101 = (state.wire2 & ~state.wire135);
      // Where wire135 is 1 the OR forces wire112 to 1, so in those lanes wire134 absorbs the
      // inverse of wire162.
      state.wire112 = (state.wire135 | state.wire112);
      state.wire112 = (state.wire162 ^ state.wire112);
      state.wire134 = (state.wire112 ^ state.wire134);
      state.wire33 = (state.wire135 | state.wire33);
      state.wire33 = (state.wire150 ^ state.wire33);
      state.wire33 = (state.wire33 ^ state.wire43);
      state.wire125 = (state.wire125 & ~state.wire135);
      state.wire76 = (state.wire35 | state.wire76);
      state.wire76 = (state.wire107 ^ state.wire76);
      state.wire76 = (state.wire76 & state.wire43);
      state.wire107 = (state.wire35 ^ state.wire19);
      state.wire159 = (state.wire107 ^ state.wire159);
      // wire150 reads the updated wire159 before wire159 is widened with wire57.
      state.wire150 = (state.wire159 ^ state.wire57);
      state.wire159 = (state.wire57 | state.wire159);
      state.wire112 = (state.wire35 & ~state.wire19);
      state.wire162 = (state.wire112 ^ state.wire27);
      state.wire162 = (state.wire162 ^ state.wire57);
      state.wire93 = (state.wire112 ^ state.wire93);
      state.wire108 = (state.wire93 ^ state.wire108);
      state.wire108 = (state.wire108 & ~state.wire3);
      state.wire164 = (state.wire112 & ~state.wire27);
      state.wire151 = (state.wire112 & ~state.wire27);
      state.wire151 = (state.wire97 ^ state.wire151);
      state.wire58 = (state.wire112 ^ state.wire58);
      // wire13 reads wire58 before wire58 is narrowed to wire57 & wire58.
      state.wire13 = (state.wire57 & ~state.wire58);
      state.wire13 = (state.wire151 ^ state.wire13);
      state.wire108 = (state.wire13 ^ state.wire108);
      state.wire58 = (state.wire57 & state.wire58);
      state.wire13 = (state.wire35 & ~state.wire27);
      state.wire13 = (state.wire97 ^ state.wire13);
      state.wire114 = (state.wire13 ^ state.wire114);
      state.wire114 = (state.wire114 & ~state.wire3);
      state.wire13 = (state.wire35 & ~state.wire27);
      state.wire13 = (state.wire57 & ~state.wire13);
      state.wire151 = (state.wire27 | state.wire35);
      state.wire151 = (state.wire97 ^ state.wire151);
      // This is the last write of the call. wire130 leaves holding wire151 | wire57, so every lane
      // where wire57 is 1 ends at 1.
      state.wire130 = (state.wire151 | state.wire57);
   }
}
