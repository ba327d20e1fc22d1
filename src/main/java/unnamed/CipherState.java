package unnamed;

/**
 * The words that the bit-sliced transforms ({@link BitsliceRound}, {@link BitslicePermutation},
 * {@link BitslicedPermutation}, {@link BitsliceRoundTransform} and {@link RoundFunction}) read and
 * write in place. Each bit position of a word is one independent lane of the circuit, so a 64-bit
 * word carries 64 lanes. Every transform built on the same state sees the others' writes.
 */
final class CipherState {

    /** Slices read and written by BitsliceRound and BitslicePermutation. */
    long slice0, slice1, slice2, slice3, slice4, slice6, slice7, slice8, slice9, slice10, slice11,
            slice12, slice13, slice14, slice15, slice16, slice17, slice18, slice19, slice20,
            slice21, slice22, slice23, slice24, slice25, slice26, slice27, slice28, slice29,
            slice30, slice31, slice32, slice33, slice34, slice35, slice36, slice37, slice38,
            slice39, slice40, slice41, slice42, slice43, slice44, slice45, slice46, slice47,
            slice48, slice49, slice50, slice51, slice52, slice53, slice54, slice55, slice56,
            slice57, slice58, slice59, slice60, slice61, slice62, slice63, slice64, slice65,
            slice66, slice67, slice68, slice69, slice70, slice71, slice72, slice73, slice74,
            slice75, slice76, slice77, slice78, slice79, slice80, slice81, slice82, slice83,
            slice84, slice85, slice86, slice87, slice88, slice89, slice90, slice91, slice92,
            slice93, slice94, slice95, slice96, slice97, slice98, slice99, slice100, slice101,
            slice102, slice103, slice104, slice105, slice106, slice107, slice108, slice109,
            slice110, slice111, slice112, slice113, slice114, slice115, slice116, slice117,
            slice118, slice119, slice120, slice121, slice122, slice123, slice124, slice125,
            slice126, slice127, slice128, slice129, slice130, slice131, slice132, slice133,
            slice134, slice135, slice136, slice137, slice138, slice139, slice140, slice141,
            slice142, slice143, slice144, slice145, slice146, slice147, slice148, slice149,
            slice150, slice151, slice152, slice153, slice154, slice155, slice156, slice157,
            slice158, slice159, slice160, slice161, slice162, slice163, slice164, slice165,
            slice166, slice167, slice168, slice169, slice170, slice171, slice172, slice173,
            slice174, slice175, slice176, slice177, slice178, slice179, slice180, slice181,
            slice182, slice183, slice184, slice185, slice186, slice187, slice188, slice189,
            slice190, slice191, slice192, slice193, slice194;

    /** Words read and written by BitslicedPermutation. */
    long w0, w1, w2, w3, w4, w5, w6, w7, w8, w9, w10, w11, w13, w14, w15, w16, w17, w18, w19, w20,
            w21, w22, w23, w24, w25, w26, w27, w28, w29, w31, w32, w33, w34, w35, w36, w37, w38,
            w39, w40, w41, w42, w44, w45, w47, w48, w49, w50, w52, w53, w54, w56, w57, w58, w59,
            w60, w61, w62, w63, w64, w65, w66, w67, w68, w69, w70, w71, w72, w73, w74, w75, w76,
            w77, w78, w79, w80, w81, w82, w84, w85, w86, w87, w88, w89, w91, w92, w93, w94, w95,
            w96, w97, w98, w99, w100, w101, w102, w103, w104, w105, w106, w107, w108, w110, w111,
            w112, w113, w114, w115, w116, w117, w118, w119, w120, w121, w122, w123, w124, w125,
            w126, w127, w128, w129, w130, w131, w132, w133, w134, w135, w136, w137, w138, w139,
            w140, w141, w142, w143, w144, w145, w146, w147, w149, w150, w151, w152, w153, w154,
            w155, w157, w158, w159, w160, w161, w162, w163, w164;

    /** Wires read and written by BitsliceRoundTransform. */
    long wire0, wire1, wire2, wire3, wire4, wire5, wire6, wire7, wire8, wire9, wire10, wire11,
            wire12, wire13, wire14, wire15, wire16, wire17, wire18, wire19, wire20, wire22, wire23,
            wire25, wire26, wire27, wire28, wire29, wire30, wire31, wire32, wire33, wire34, wire35,
            wire36, wire37, wire38, wire39, wire40, wire41, wire43, wire45, wire46, wire47, wire48,
            wire49, wire50, wire51, wire52, wire53, wire54, wire55, wire56, wire57, wire58, wire59,
            wire60, wire61, wire62, wire63, wire64, wire65, wire66, wire67, wire68, wire69, wire70,
            wire71, wire72, wire73, wire74, wire75, wire76, wire77, wire78, wire79, wire80, wire81,
            wire82, wire85, wire86, wire87, wire88, wire89, wire91, wire92, wire93, wire94, wire95,
            wire96, wire97, wire98, wire99, wire100, wire101, wire102, wire103, wire104, wire105,
            wire106, wire107, wire108, wire110, wire111, wire112, wire113, wire114, wire115,
            wire116, wire118, wire119, wire120, wire121, wire122, wire123, wire124, wire125,
            wire126, wire127, wire128, wire129, wire130, wire131, wire132, wire133, wire134,
            wire135, wire136, wire137, wire138, wire139, wire140, wire141, wire142, wire143,
            wire144, wire145, wire146, wire147, wire149, wire150, wire151, wire152, wire153,
            wire154, wire155, wire157, wire158, wire159, wire160, wire161, wire162, wire163,
            wire164;

    /** Registers read and written by RoundFunction. */
    long regA, regB, regC, regD, regE, regF, regH, regI, regJ, regK, regL, regM, regN, regO, regP,
            regQ, regR, regS, regT, regV, regW, regX, regY, regZ, rega, regaA, regaD, regaE, regaF,
            regaG, regaH, regaI, regaJ, regaK, regaL, regaM, regaN, regaO, regaP, regaQ, regaR,
            regaS, regaT, regaU, regaV, regaW, regaX, regaY, regaa, regab, regad, regae, regaf,
            regag, regai, regal, regam, regan, regao, regap, regaq, regar, regas, regat, regau,
            regav, regaw, regay, regb, regbA, regbB, regbC, regbD, regbE, regbF, regbG, regbH,
            regbI, regbJ, regbK, regbL, regbM, regbN, regbO, regbQ, regbR, regbS, regbT, regbU,
            regbV, regbX, regbY, regbZ, regba, regbb, regbe, regbf, regbg, regbh, regbi, regbj,
            regbk, regbl, regbn, regbo, regbp, regbr, regbs, regbt, regbu, regbv, regbw, regbx,
            regby, regc, regcA, regcB, regcC, regcD, regcE, regcF, regca, regcb, regcc, regce,
            regcf, regcg, regch, regci, regcj, regck, regcl, regcm, regcp, regcq, regcr, regcs,
            regct, regcu, regcv, regcw, regcx, regcy, regcz, regd, rege, regf, regg, regh, regi,
            regk, regl, regm, regn, rego, regp, regr, regs, regt, regu, regv, regx, regy;
}
