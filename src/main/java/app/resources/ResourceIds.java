/*
 * Holds only constants and no behavior: hundreds of int scalars meant as positions, and more than
 * a hundred int arrays of ids, every one public, static and final. Nothing in the class ties a
 * scalar to an array, so each caller picks the pair and reads array[scalar]; a scalar means
 * something only against the array it was written for. The class is abstract but has no abstract
 * methods and no instance state, so members are reached by class name and no call order applies.
 * The arrays are built once when the class is initialized and are then shared by every reader.
 */
package app.resources;

// Attribute id arrays for styled views and the indices of single attributes within them.
public abstract class ResourceIds {

    /**
     * The scalars are compile-time constants, so the compiler copies each value into every class
     * that reads it. After a value here changes, any reader that is not recompiled keeps the old
     * number. Read as an index, 6 addresses the seventh slot, so the array it is used with needs
     * at least 7 entries.
     */
    public static final int SCALAR_1 = 6;
    public static final int SCALAR_2 = 2;
    /**
     * Values repeat across scalars: SCALAR_3, SCALAR_8 and SCALAR_17 are all 0, and SCALAR_1 and
     * SCALAR_4 are both 6. Equal values do not mean the same slot of the same array. A search by
     * value cannot tell such constants apart, and two of them used as case labels in one switch
     * fail to compile as duplicates.
     */
    public static final int SCALAR_3 = 0;
    public static final int SCALAR_4 = 6;
    public static final int SCALAR_5 = 12;
    /**
     * 47 is in range only for an array of at least 48 entries. Used with ARRAY_1, whose 29 entries
     * take indices 0 to 28, it throws ArrayIndexOutOfBoundsException. With ARRAY_19, which holds
     * 127 entries, it reads a real element.
     */
    public static final int SCALAR_6 = 47;
    public static final int SCALAR_7 = 7;
    public static final int SCALAR_8 = 0;
    public static final int SCALAR_9 = 3;
    public static final int SCALAR_10 = 1;
    public static final int SCALAR_11 = 7;
    public static final int SCALAR_12 = 14;
    /**
     * The value one above SCALAR_6 recurs every few constants, with smaller values in between: 48
     * here, 49 in SCALAR_20, 50 in SCALAR_29, rising to 73 in SCALAR_188.
     */
    public static final int SCALAR_13 = 48;
    public static final int SCALAR_14 = 8;
    public static final int SCALAR_15 = 1;
    public static final int SCALAR_16 = 4;
    public static final int SCALAR_17 = 0;
    public static final int SCALAR_18 = 2;
    public static final int SCALAR_19 = 8;
    public static final int SCALAR_20 = 49;
    public static final int SCALAR_21 = 9;
    public static final int SCALAR_22 = 0;
    public static final int SCALAR_23 = 2;
    public static final int SCALAR_24 = 5;
    public static final int SCALAR_25 = 1;
    public static final int SCALAR_26 = 3;
    public static final int SCALAR_27 = 9;
    public static final int SCALAR_28 = 0;
    public static final int SCALAR_29 = 50;
    public static final int SCALAR_30 = 10;
    public static final int SCALAR_31 = 6;
    public static final int SCALAR_32 = 2;
    public static final int SCALAR_33 = 4;
    public static final int SCALAR_34 = 51;
    public static final int SCALAR_35 = 11;
    public static final int SCALAR_36 = 3;
    public static final int SCALAR_37 = 5;
    public static final int SCALAR_38 = 0;
    public static final int SCALAR_39 = 0;
    public static final int SCALAR_40 = 52;
    public static final int SCALAR_41 = 12;
    public static final int SCALAR_42 = 0;
    public static final int SCALAR_43 = 0;
    public static final int SCALAR_44 = 4;
    public static final int SCALAR_45 = 6;
    public static final int SCALAR_46 = 1;
    public static final int SCALAR_47 = 53;
    public static final int SCALAR_48 = 13;
    public static final int SCALAR_49 = 1;
    public static final int SCALAR_50 = 1;
    public static final int SCALAR_51 = 6;
    public static final int SCALAR_52 = 7;
    public static final int SCALAR_53 = 2;
    public static final int SCALAR_54 = 54;
    public static final int SCALAR_55 = 14;
    public static final int SCALAR_56 = 2;
    public static final int SCALAR_57 = 2;
    public static final int SCALAR_58 = 7;
    public static final int SCALAR_59 = 8;
    public static final int SCALAR_60 = 3;
    public static final int SCALAR_61 = 55;
    public static final int SCALAR_62 = 15;
    public static final int SCALAR_63 = 3;
    public static final int SCALAR_64 = 3;
    public static final int SCALAR_65 = 8;
    public static final int SCALAR_66 = 9;
    public static final int SCALAR_67 = 0;
    public static final int SCALAR_68 = 4;
    public static final int SCALAR_69 = 56;
    public static final int SCALAR_70 = 16;
    public static final int SCALAR_71 = 4;
    public static final int SCALAR_72 = 4;
    public static final int SCALAR_73 = 9;
    public static final int SCALAR_74 = 10;
    public static final int SCALAR_75 = 5;
    public static final int SCALAR_76 = 57;
    public static final int SCALAR_77 = 17;
    public static final int SCALAR_78 = 5;
    public static final int SCALAR_79 = 5;
    public static final int SCALAR_80 = 10;
    public static final int SCALAR_81 = 11;
    public static final int SCALAR_82 = 0;
    public static final int SCALAR_83 = 6;
    public static final int SCALAR_84 = 58;
    public static final int SCALAR_85 = 18;
    public static final int SCALAR_86 = 6;
    public static final int SCALAR_87 = 6;
    public static final int SCALAR_88 = 12;
    public static final int SCALAR_89 = 7;
    public static final int SCALAR_90 = 59;
    public static final int SCALAR_91 = 19;
    public static final int SCALAR_92 = 7;
    public static final int SCALAR_93 = 7;
    public static final int SCALAR_94 = 13;
    public static final int SCALAR_95 = 0;
    /**
     * 0 is a valid index for every array below except the two empty ones, ARRAY_4 and ARRAY_14.
     * Their length is 0, so even index 0 throws for them.
     */
    public static final int SCALAR_96 = 0;
    public static final int SCALAR_97 = 8;
    public static final int SCALAR_98 = 60;
    public static final int SCALAR_99 = 20;
    public static final int SCALAR_100 = 8;
    public static final int SCALAR_101 = 8;
    public static final int SCALAR_102 = 14;
    public static final int SCALAR_103 = 1;
    public static final int SCALAR_104 = 9;
    public static final int SCALAR_105 = 61;
    public static final int SCALAR_106 = 21;
    public static final int SCALAR_107 = 9;
    public static final int SCALAR_108 = 9;
    public static final int SCALAR_109 = 0;
    public static final int SCALAR_110 = 15;
    public static final int SCALAR_111 = 2;
    public static final int SCALAR_112 = 10;
    public static final int SCALAR_113 = 64;
    public static final int SCALAR_114 = 22;
    public static final int SCALAR_115 = 10;
    public static final int SCALAR_116 = 10;
    public static final int SCALAR_117 = 1;
    public static final int SCALAR_118 = 3;
    public static final int SCALAR_119 = 11;
    public static final int SCALAR_120 = 65;
    public static final int SCALAR_121 = 23;
    public static final int SCALAR_122 = 11;
    public static final int SCALAR_123 = 11;
    public static final int SCALAR_124 = 0;
    public static final int SCALAR_125 = 4;
    public static final int SCALAR_126 = 12;
    public static final int SCALAR_127 = 66;
    public static final int SCALAR_128 = 24;
    public static final int SCALAR_129 = 12;
    public static final int SCALAR_130 = 12;
    public static final int SCALAR_131 = 0;
    public static final int SCALAR_132 = 1;
    public static final int SCALAR_133 = 1;
    public static final int SCALAR_134 = 5;
    public static final int SCALAR_135 = 13;
    public static final int SCALAR_136 = 67;
    public static final int SCALAR_137 = 25;
    public static final int SCALAR_138 = 13;
    public static final int SCALAR_139 = 0;
    public static final int SCALAR_140 = 13;
    public static final int SCALAR_141 = 1;
    public static final int SCALAR_142 = 2;
    public static final int SCALAR_143 = 2;
    public static final int SCALAR_144 = 6;
    public static final int SCALAR_145 = 14;
    public static final int SCALAR_146 = 68;
    public static final int SCALAR_147 = 26;
    public static final int SCALAR_148 = 14;
    public static final int SCALAR_149 = 1;
    public static final int SCALAR_150 = 14;
    public static final int SCALAR_151 = 3;
    public static final int SCALAR_152 = 3;
    public static final int SCALAR_153 = 7;
    public static final int SCALAR_154 = 15;
    public static final int SCALAR_155 = 69;
    public static final int SCALAR_156 = 15;
    public static final int SCALAR_157 = 15;
    public static final int SCALAR_158 = 4;
    public static final int SCALAR_159 = 4;
    public static final int SCALAR_160 = 8;
    public static final int SCALAR_161 = 16;
    public static final int SCALAR_162 = 70;
    public static final int SCALAR_163 = 16;
    public static final int SCALAR_164 = 16;
    public static final int SCALAR_165 = 0;
    public static final int SCALAR_166 = 5;
    public static final int SCALAR_167 = 5;
    public static final int SCALAR_168 = 9;
    public static final int SCALAR_169 = 17;
    public static final int SCALAR_170 = 71;
    public static final int SCALAR_171 = 17;
    public static final int SCALAR_172 = 0;
    public static final int SCALAR_173 = 19;
    public static final int SCALAR_174 = 1;
    public static final int SCALAR_175 = 6;
    public static final int SCALAR_176 = 6;
    public static final int SCALAR_177 = 10;
    public static final int SCALAR_178 = 18;
    public static final int SCALAR_179 = 72;
    public static final int SCALAR_180 = 0;
    public static final int SCALAR_181 = 18;
    public static final int SCALAR_182 = 20;
    public static final int SCALAR_183 = 2;
    public static final int SCALAR_184 = 7;
    public static final int SCALAR_185 = 7;
    public static final int SCALAR_186 = 11;
    public static final int SCALAR_187 = 19;
    /**
     * 73 is the largest value any scalar holds, and none is negative. It fits only arrays of 74 or
     * more entries. ARRAY_133 has exactly 74, so index 73 reaches its last entry, 2130969711.
     * ARRAY_19, with 127 entries, also covers it, while ARRAY_30, with 42, does not.
     */
    public static final int SCALAR_188 = 73;
    public static final int SCALAR_189 = 1;
    public static final int SCALAR_190 = 19;
    public static final int SCALAR_191 = 21;
    public static final int SCALAR_192 = 8;
    public static final int SCALAR_193 = 8;
    public static final int SCALAR_194 = 12;
    public static final int SCALAR_195 = 20;
    public static final int SCALAR_196 = 2;
    public static final int SCALAR_197 = 20;
    public static final int SCALAR_198 = 0;
    public static final int SCALAR_199 = 9;
    public static final int SCALAR_200 = 9;
    public static final int SCALAR_201 = 13;
    public static final int SCALAR_202 = 21;
    public static final int SCALAR_203 = 0;
    public static final int SCALAR_204 = 21;
    public static final int SCALAR_205 = 0;
    public static final int SCALAR_206 = 1;
    public static final int SCALAR_207 = 10;
    public static final int SCALAR_208 = 14;
    public static final int SCALAR_209 = 22;
    public static final int SCALAR_210 = 1;
    public static final int SCALAR_211 = 0;
    public static final int SCALAR_212 = 22;
    public static final int SCALAR_213 = 0;
    public static final int SCALAR_214 = 1;
    public static final int SCALAR_215 = 2;
    public static final int SCALAR_216 = 11;
    public static final int SCALAR_217 = 0;
    public static final int SCALAR_218 = 15;
    public static final int SCALAR_219 = 23;
    public static final int SCALAR_220 = 2;
    public static final int SCALAR_221 = 1;
    public static final int SCALAR_222 = 23;
    public static final int SCALAR_223 = 1;
    public static final int SCALAR_224 = 2;
    public static final int SCALAR_225 = 12;
    public static final int SCALAR_226 = 1;
    public static final int SCALAR_227 = 16;
    public static final int SCALAR_228 = 24;
    public static final int SCALAR_229 = 2;
    public static final int SCALAR_230 = 24;
    public static final int SCALAR_231 = 2;
    public static final int SCALAR_232 = 3;
    public static final int SCALAR_233 = 13;
    public static final int SCALAR_234 = 2;
    public static final int SCALAR_235 = 17;
    public static final int SCALAR_236 = 25;
    public static final int SCALAR_237 = 3;
    public static final int SCALAR_238 = 25;
    public static final int SCALAR_239 = 0;
    public static final int SCALAR_240 = 14;
    public static final int SCALAR_241 = 3;
    public static final int SCALAR_242 = 18;
    public static final int SCALAR_243 = 26;
    public static final int SCALAR_244 = 4;
    public static final int SCALAR_245 = 26;
    public static final int SCALAR_246 = 1;
    public static final int SCALAR_247 = 1;
    public static final int SCALAR_248 = 15;
    public static final int SCALAR_249 = 4;
    public static final int SCALAR_250 = 19;
    public static final int SCALAR_251 = 27;
    public static final int SCALAR_252 = 5;
    public static final int SCALAR_253 = 27;
    public static final int SCALAR_254 = 2;
    public static final int SCALAR_255 = 2;
    public static final int SCALAR_256 = 16;
    public static final int SCALAR_257 = 5;
    public static final int SCALAR_258 = 20;
    public static final int SCALAR_259 = 28;
    public static final int SCALAR_260 = 6;
    public static final int SCALAR_261 = 28;
    public static final int SCALAR_262 = 3;
    public static final int SCALAR_263 = 3;
    public static final int SCALAR_264 = 17;
    public static final int SCALAR_265 = 6;
    public static final int SCALAR_266 = 21;
    public static final int SCALAR_267 = 29;
    public static final int SCALAR_268 = 7;
    public static final int SCALAR_269 = 29;
    public static final int SCALAR_270 = 4;
    public static final int SCALAR_271 = 4;
    public static final int SCALAR_272 = 18;
    public static final int SCALAR_273 = 9;
    public static final int SCALAR_274 = 22;
    public static final int SCALAR_275 = 30;
    public static final int SCALAR_276 = 8;
    public static final int SCALAR_277 = 30;
    public static final int SCALAR_278 = 5;
    public static final int SCALAR_279 = 19;
    public static final int SCALAR_280 = 10;
    public static final int SCALAR_281 = 23;
    public static final int SCALAR_282 = 31;
    public static final int SCALAR_283 = 9;
    public static final int SCALAR_284 = 31;
    public static final int SCALAR_285 = 7;
    public static final int SCALAR_286 = 20;
    public static final int SCALAR_287 = 24;
    public static final int SCALAR_288 = 32;
    public static final int SCALAR_289 = 10;
    public static final int SCALAR_290 = 32;
    public static final int SCALAR_291 = 8;
    public static final int SCALAR_292 = 21;
    public static final int SCALAR_293 = 2;
    public static final int SCALAR_294 = 25;
    /**
     * Nothing in the types links a scalar to an array, so pairing an index with the wrong array
     * still compiles. The mismatch shows up only as ArrayIndexOutOfBoundsException when the index
     * is too large, or as a wrong element when it happens to be in range. 33, for example, is in
     * range for ARRAY_30, where index 33 holds 2130969148, and for ARRAY_102, but not for ARRAY_1.
     */
    public static final int SCALAR_295 = 33;
    public static final int SCALAR_296 = 11;
    public static final int SCALAR_297 = 33;
    public static final int SCALAR_298 = 9;
    public static final int SCALAR_299 = 22;
    public static final int SCALAR_300 = 3;
    public static final int SCALAR_301 = 26;
    public static final int SCALAR_302 = 34;
    public static final int SCALAR_303 = 12;
    public static final int SCALAR_304 = 34;
    public static final int SCALAR_305 = 10;
    public static final int SCALAR_306 = 23;
    public static final int SCALAR_307 = 4;
    public static final int SCALAR_308 = 35;
    public static final int SCALAR_309 = 13;
    public static final int SCALAR_310 = 35;
    public static final int SCALAR_311 = 24;
    public static final int SCALAR_312 = 5;
    public static final int SCALAR_313 = 0;
    public static final int SCALAR_314 = 36;
    public static final int SCALAR_315 = 14;
    public static final int SCALAR_316 = 36;
    public static final int SCALAR_317 = 0;
    public static final int SCALAR_318 = 25;
    public static final int SCALAR_319 = 6;
    public static final int SCALAR_320 = 1;
    public static final int SCALAR_321 = 37;
    public static final int SCALAR_322 = 15;
    public static final int SCALAR_323 = 37;
    public static final int SCALAR_324 = 1;
    public static final int SCALAR_325 = 26;
    public static final int SCALAR_326 = 2;
    public static final int SCALAR_327 = 38;
    public static final int SCALAR_328 = 16;
    public static final int SCALAR_329 = 39;
    public static final int SCALAR_330 = 2;
    public static final int SCALAR_331 = 27;
    public static final int SCALAR_332 = 3;
    public static final int SCALAR_333 = 39;
    public static final int SCALAR_334 = 17;
    public static final int SCALAR_335 = 40;
    public static final int SCALAR_336 = 3;
    public static final int SCALAR_337 = 28;
    public static final int SCALAR_338 = 4;
    public static final int SCALAR_339 = 40;
    public static final int SCALAR_340 = 0;
    public static final int SCALAR_341 = 18;
    public static final int SCALAR_342 = 41;
    public static final int SCALAR_343 = 4;
    public static final int SCALAR_344 = 0;
    public static final int SCALAR_345 = 31;
    public static final int SCALAR_346 = 0;
    public static final int SCALAR_347 = 5;
    public static final int SCALAR_348 = 41;
    public static final int SCALAR_349 = 1;
    public static final int SCALAR_350 = 19;
    public static final int SCALAR_351 = 5;
    public static final int SCALAR_352 = 1;
    public static final int SCALAR_353 = 32;
    public static final int SCALAR_354 = 1;
    public static final int SCALAR_355 = 6;
    public static final int SCALAR_356 = 42;
    public static final int SCALAR_357 = 2;
    public static final int SCALAR_358 = 20;
    public static final int SCALAR_359 = 6;
    public static final int SCALAR_360 = 2;
    public static final int SCALAR_361 = 33;
    public static final int SCALAR_362 = 2;
    public static final int SCALAR_363 = 7;
    public static final int SCALAR_364 = 43;
    public static final int SCALAR_365 = 3;
    public static final int SCALAR_366 = 21;
    public static final int SCALAR_367 = 7;
    public static final int SCALAR_368 = 3;
    public static final int SCALAR_369 = 34;
    public static final int SCALAR_370 = 3;
    public static final int SCALAR_371 = 8;
    public static final int SCALAR_372 = 44;
    public static final int SCALAR_373 = 4;
    public static final int SCALAR_374 = 23;
    public static final int SCALAR_375 = 0;
    public static final int SCALAR_376 = 0;
    public static final int SCALAR_377 = 8;
    public static final int SCALAR_378 = 4;
    public static final int SCALAR_379 = 35;
    public static final int SCALAR_380 = 4;
    public static final int SCALAR_381 = 9;
    public static final int SCALAR_382 = 45;
    public static final int SCALAR_383 = 5;
    public static final int SCALAR_384 = 1;
    public static final int SCALAR_385 = 1;
    public static final int SCALAR_386 = 9;
    public static final int SCALAR_387 = 5;
    public static final int SCALAR_388 = 10;
    /**
     * 46 needs an array of at least 47 entries. ARRAY_18, with 22 entries, and ARRAY_30, with 42,
     * are both too short for it.
     */
    public static final int SCALAR_389 = 46;
    /**
     * Unlike the scalars, array constants are not copied into readers: each read loads this field.
     * The array object is created once during class initialization and is shared. final fixes only
     * the reference, so a statement such as ARRAY_1[0] = x still compiles and changes the element
     * for every other reader. Its 29 entries take indices 0 to 28, and 2130969013 sits at index
     * 12.
     */
    public static final int[] ARRAY_1 = {2130968654, 2130968661, 2130968662, 2130968912, 2130968913, 2130968914, 2130968915, 2130968916,
            2130968917, 2130968959, 2130968979, 2130968980, 2130969013, 2130969142, 2130969150, 2130969158,
            2130969159, 2130969163, 2130969183, 2130969206, 2130969339, 2130969492, 2130969547, 2130969555,
            2130969556, 2130969704, 2130969708, 2130969845, 2130969860};
    /**
     * With one entry, it accepts only index 0. Its value, 16842931, is also at index 0 of
     * ARRAY_44, ARRAY_69 and ARRAY_102, so index 0 reads the same id from all four. That does not
     * hold at higher indices: index 1 of ARRAY_44 and of ARRAY_69 differ.
     */
    public static final int[] ARRAY_2 = {16842931};
    /**
     * The same id can sit at different positions in different arrays. 16843071 is at index 0 here
     * and in ARRAY_27, at index 11 of ARRAY_39 and at index 4 of ARRAY_136. The index therefore
     * has to come from the array actually being read.
     */
    public static final int[] ARRAY_3 = {16843071};
    /**
     * An empty array: its length is 0, a for-each loop over it runs no iterations, and any index,
     * including 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ARRAY_4 = new int[0];
    /**
     * Its first two ids match the first two of ARRAY_1, but after that the arrays diverge.
     * 2130969142 is at index 3 here and at index 13 in ARRAY_1, so an index valid for one does not
     * carry over to the other.
     */
    public static final int[] ARRAY_5 = {2130968654, 2130968661, 2130968827, 2130969142, 2130969708, 2130969860};
    public static final int[] ARRAY_6 = {2130969040, 2130969190};
    public static final int[] ARRAY_7 = {16842994, 2130968732, 2130968735, 2130969327, 2130969328, 2130969488, 2130969635, 2130969653};
    /**
     * Its six entries equal those of ARRAY_124 in the same order, yet the two are separate
     * objects. ARRAY_8 == ARRAY_124 is false while Arrays.equals(ARRAY_8, ARRAY_124) is true, and
     * a write into one leaves the other unchanged.
     */
    public static final int[] ARRAY_8 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 is the second entry here (index 1). It is also the first entry (index 0) of
     * ARRAY_10 and the only entry of ARRAY_125.
     */
    public static final int[] ARRAY_9 = {16842960, 16843161};
    public static final int[] ARRAY_10 = {16843161, 16843849, 16843850, 16843851};
    public static final int[] ARRAY_11 = {16842964, 16843919, 16844096, 2130969013, 2130969041, 2130969314, 2130969315, 2130969316,
            2130969694};
    public static final int[] ARRAY_12 = {2130969685, 2130969686, 2130969690, 2130969691};
    /**
     * Three consecutive ids, 2130969310 to 2130969312, at indices 0 to 2. Any scalar of 3 or more
     * falls outside this array.
     */
    public static final int[] ARRAY_13 = {2130969310, 2130969311, 2130969312};
    /**
     * Another empty array, distinct from ARRAY_4 because each new int[0] allocates a fresh object.
     * ARRAY_4 == ARRAY_14 is false, though Arrays.equals on them is true and both have length 0.
     */
    public static final int[] ARRAY_14 = new int[0];
    public static final int[] ARRAY_15 = {16843033, 2130969674, 2130969842, 2130969843};
    public static final int[] ARRAY_16 = {16843074, 2130969834, 2130969835, 2130969836};
    public static final int[] ARRAY_17 = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 22 entries, indices 0 to 21. Its first id, 16842804, also opens ARRAY_17, ARRAY_30,
     * ARRAY_87, ARRAY_114, ARRAY_115, ARRAY_134 and ARRAY_136. From index 1 on, these arrays hold
     * different ids.
     */
    public static final int[] ARRAY_18 = {16842804, 2130968646, 2130968647, 2130968648, 2130968649, 2130968650, 2130968992, 2130968993,
            2130968994, 2130968995, 2130968997, 2130968998, 2130968999, 2130969000, 2130969017, 2130969077,
            2130969113, 2130969122, 2130969235, 2130969318, 2130969752, 2130969807};
    /**
     * With 127 entries, indices 0 to 126, this array is long enough for every scalar above, whose
     * largest value is 73.
     */
    public static final int[] ARRAY_19 = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583,
            2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592,
            2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608,
            2130968609, 2130968610, 2130968615, 2130968619, 2130968620, 2130968621, 2130968622, 2130968644,
            2130968704, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968737, 2130968738,
            2130968773, 2130968784, 2130968840, 2130968841, 2130968842, 2130968844, 2130968845, 2130968846,
            2130968847, 2130968872, 2130968874, 2130968896, 2130968927, 2130968976, 2130968977, 2130968978,
            2130968982, 2130968987, 2130969005, 2130969006, 2130969010, 2130969011, 2130969012, 2130969158,
            2130969176, 2130969323, 2130969324, 2130969325, 2130969326, 2130969329, 2130969330, 2130969331,
            2130969332, 2130969333, 2130969334, 2130969335, 2130969336, 2130969337, 2130969521, 2130969522,
            2130969523, 2130969546, 2130969548, 2130969564, 2130969567, 2130969568, 2130969569, 2130969606,
            2130969607, 2130969608, 2130969609, 2130969664, 2130969665, 2130969717, 2130969775, 2130969777,
            2130969778, 2130969779, 2130969781, 2130969782, 2130969783, 2130969784, 2130969795, 2130969796,
            2130969863, 2130969864, 2130969866, 2130969867, 2130969918, 2130969938, 2130969939, 2130969940,
            2130969941, 2130969942, 2130969943, 2130969944, 2130969945, 2130969946, 2130969947};
    /**
     * 27 entries, indices 0 to 26. A scalar such as SCALAR_5 (12) fits, while SCALAR_6 (47) does
     * not.
     */
    public static final int[] ARRAY_20 = {2130968642, 2130968655, 2130968665, 2130968666, 2130968667, 2130968668, 2130968669, 2130968671,
            2130968672, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678, 2130968679,
            2130968680, 2130968681, 2130969160, 2130969161, 2130969234, 2130969419, 2130969423, 2130969498,
            2130969500, 2130969916, 2130969917};
    public static final int[] ARRAY_21 = {16843065, 2130969147, 2130969184, 2130969432, 2130969628, 2130969630, 2130969877, 2130969880,
            2130969885};
    /**
     * 17 entries. Indices 3 to 9 hold the consecutive ids 2130969059 to 2130969065. 2130969013 is
     * at index 2 here, not at index 12 as in ARRAY_1.
     */
    public static final int[] ARRAY_22 = {2130968618, 2130968663, 2130969013, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063,
            2130969064, 2130969065, 2130969151, 2130969428, 2130969491, 2130969511, 2130969513, 2130969514,
            2130969579};
    public static final int[] ARRAY_23 = {16843072, 2130968902, 2130969200, 2130969615, 2130969623};
    /**
     * 24 entries. The pair 2130969615 and 2130969623, which makes up ARRAY_84, appears here at
     * indices 21 and 22.
     */
    public static final int[] ARRAY_24 = {16843039, 16843040, 16843840, 2130968663, 2130968690, 2130968691, 2130968692, 2130968693,
            2130968694, 2130968696, 2130968697, 2130968698, 2130968699, 2130969136, 2130969366, 2130969367,
            2130969368, 2130969511, 2130969513, 2130969514, 2130969518, 2130969615, 2130969623, 2130969627};
    public static final int[] ARRAY_25 = {2130968623};
    public static final int[] ARRAY_26 = {2130969562, 2130969626};
    public static final int[] ARRAY_27 = {16843071, 16843072, 2130968748, 2130968749, 2130968750, 2130968752, 2130968753, 2130968754,
            2130968918, 2130968919, 2130968921, 2130968922, 2130968924};
    /**
     * Its 11 ids run without a break from 2130968756 to 2130968766, so the entry at index i equals
     * 2130968756 + i; index 10 gives 2130968766. That arithmetic holds only for this array.
     * ARRAY_116 is one where it stops partway.
     */
    public static final int[] ARRAY_28 = {2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763,
            2130968764, 2130968765, 2130968766};
    public static final int[] ARRAY_29 = {16843016, 2130968770, 2130968771, 2130968772};
    /**
     * 42 entries, indices 0 to 41. 2130969615 is at index 37 and 2130969623 at index 38.
     */
    public static final int[] ARRAY_30 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968776, 2130968777,
            2130968781, 2130968782, 2130968785, 2130968786, 2130968787, 2130968789, 2130968790, 2130968791,
            2130968792, 2130968793, 2130968794, 2130968795, 2130968800, 2130968801, 2130968802, 2130968804,
            2130968820, 2130968821, 2130968822, 2130968823, 2130968824, 2130968825, 2130968826, 2130969029,
            2130969148, 2130969164, 2130969168, 2130969583, 2130969615, 2130969623, 2130969632, 2130969797,
            2130969812};
    public static final int[] ARRAY_31 = {2130968775, 2130968796, 2130968797, 2130968798, 2130969612, 2130969654, 2130969655};
    public static final int[] ARRAY_32 = {2130969185, 2130969187, 2130969189};
    public static final int[] ARRAY_33 = {2130968816, 2130968819};
    public static final int[] ARRAY_34 = {2130968817, 2130969397, 2130969613};
    public static final int[] ARRAY_35 = {2130968831, 2130968832, 2130968833, 2130968925, 2130969043, 2130969044, 2130969045, 2130969046,
            2130969047, 2130969048, 2130969049, 2130969050, 2130969058, 2130969130, 2130969422, 2130969595,
            2130969597, 2130969695, 2130969845, 2130969847, 2130969848, 2130969856, 2130969859, 2130969862};
    /**
     * Two ids one apart, 2130969248 and 2130969249, at indices 0 and 1.
     */
    public static final int[] ARRAY_36 = {2130969248, 2130969249};
    public static final int[] ARRAY_37 = {16843173, 16843551, 16844359, 2130968624, 2130969230};
    public static final int[] ARRAY_38 = {16843015, 2130968729, 2130968739, 2130968740};
    /**
     * It shares a long run of ids with ARRAY_40, ARRAY_42 and ARRAY_67, but the arrays differ in
     * what comes before and inside that run. 16843551 is at index 13 here. ARRAY_42 inserts
     * 16843189 and 16843190 before it, which moves it to index 15 there.
     */
    public static final int[] ARRAY_39 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968628, 2130968631,
            2130968685, 2130968686, 2130968687, 2130968769, 2130968907, 2130968908, 2130968991, 2130969093,
            2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969101,
            2130969102, 2130969103, 2130969104, 2130969105, 2130969107, 2130969108, 2130969109, 2130969110,
            2130969111, 2130969138, 2130969250, 2130969251, 2130969252, 2130969253, 2130969254, 2130969255,
            2130969256, 2130969257, 2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263,
            2130969264, 2130969265, 2130969266, 2130969267, 2130969268, 2130969269, 2130969270, 2130969271,
            2130969272, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279,
            2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287,
            2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295,
            2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304,
            2130969305, 2130969308, 2130969313, 2130969482, 2130969483, 2130969529, 2130969536, 2130969544,
            2130969557, 2130969558, 2130969559, 2130969888, 2130969890, 2130969892, 2130969923};
    /**
     * It opens with 16842948 at index 0, followed by the five consecutive ids 16842965 to 16842969
     * at indices 1 to 5. ARRAY_39 and ARRAY_42 share only the first of these, and hold 16842960 at
     * index 1.
     */
    public static final int[] ARRAY_40 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997,
            16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699,
            16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968685, 2130968686, 2130968687,
            2130968769, 2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968904, 2130968907,
            2130968908, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099,
            2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969107, 2130969108,
            2130969109, 2130969110, 2130969111, 2130969138, 2130969242, 2130969250, 2130969251, 2130969252,
            2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259, 2130969260,
            2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267, 2130969268,
            2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276,
            2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284,
            2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292,
            2130969293, 2130969294, 2130969295, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301,
            2130969302, 2130969303, 2130969304, 2130969305, 2130969308, 2130969309, 2130969313};
    public static final int[] ARRAY_41 = {2130968910, 2130969540};
    /**
     * Compared with ARRAY_39, it adds 16843189 and 16843190 and leaves out 2130969268 and
     * 2130969291 from the shared run. From 16843189 onward, its positions no longer line up with
     * those of ARRAY_39.
     */
    public static final int[] ARRAY_42 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002,
            16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554,
            16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840,
            2130968628, 2130968631, 2130968685, 2130968686, 2130968687, 2130968769, 2130968903, 2130968907,
            2130968908, 2130968975, 2130968991, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097,
            2130969098, 2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
            2130969107, 2130969108, 2130969109, 2130969110, 2130969111, 2130969138, 2130969250, 2130969251,
            2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258, 2130969259,
            2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266, 2130969267,
            2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274, 2130969275, 2130969276,
            2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284,
            2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969292, 2130969293,
            2130969294, 2130969295, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302,
            2130969303, 2130969304, 2130969305, 2130969308, 2130969313, 2130969482, 2130969483, 2130969529,
            2130969536, 2130969544, 2130969559, 2130969890, 2130969892};
    public static final int[] ARRAY_43 = {2130969229, 2130969693};
    public static final int[] ARRAY_44 = {16842931, 2130969245, 2130969246, 2130969247, 2130969296, 2130969306, 2130969307};
    /**
     * 11 entries, indices 0 to 10. The ids from 2130968953 to 2130968962 appear here except
     * 2130968959, which sits at index 9 of ARRAY_1. Index 7 here therefore holds 2130968960.
     */
    public static final int[] ARRAY_45 = {2130968641, 2130968953, 2130968954, 2130968955, 2130968956, 2130968957, 2130968958, 2130968960,
            2130968961, 2130968962, 2130969430};
    public static final int[] ARRAY_46 = {2130968637, 2130968638, 2130968682, 2130968839, 2130968996, 2130969134, 2130969663, 2130969818};
    /**
     * A single id, 2130969013, at index 0. The same id is at index 1 of ARRAY_48, index 2 of
     * ARRAY_22 and index 12 of ARRAY_1.
     */
    public static final int[] ARRAY_47 = {2130969013};
    public static final int[] ARRAY_48 = {2130968830, 2130969013, 2130969051, 2130969052, 2130969148, 2130969632, 2130969645};
    public static final int[] ARRAY_49 = {2130968688, 2130968689};
    public static final int[] ARRAY_50 = {16842766, 2130968663, 2130968664, 2130968703, 2130969013, 2130969029, 2130969066, 2130969067,
            2130969148, 2130969162, 2130969421, 2130969554, 2130969583, 2130969615, 2130969623, 2130969632,
            2130969909};
    /**
     * Holds 2130968688, which is also index 0 of ARRAY_49. The two arrays are separate objects of
     * lengths 1 and 2, so index 1 works only on ARRAY_49.
     */
    public static final int[] ARRAY_51 = {2130968688};
    public static final int[] ARRAY_52 = {2130969217, 2130969320};
    /**
     * Seven consecutive ids, 2130969114 to 2130969120, at indices 0 to 6.
     */
    public static final int[] ARRAY_53 = {2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969119, 2130969120};
    public static final int[] ARRAY_54 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969112, 2130969121, 2130969122, 2130969123,
            2130969897};
    public static final int[] ARRAY_55 = {16843017, 16843264, 2130969132};
    public static final int[] ARRAY_56 = {16842755, 16842960, 16842961};
    /**
     * The same as ARRAY_56 without its middle id, 16842960. As a result, 16842961 is at index 1
     * here and at index 2 there.
     */
    public static final int[] ARRAY_57 = {16842755, 16842961};
    public static final int[] ARRAY_58 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048,
            16844049, 16844050, 16844051};
    public static final int[] ARRAY_59 = {16843173, 16844052};
    public static final int[] ARRAY_60 = {2130968626, 2130968700, 2130968722, 2130968926, 2130968948, 2130969177, 2130969178, 2130969179,
            2130969180, 2130969509, 2130969585, 2130969586, 2130969587, 2130969931};
    public static final int[] ARRAY_61 = {2130969366, 2130969367, 2130969368, 2130969511, 2130969513, 2130969514, 2130969516, 2130969518};
    public static final int[] ARRAY_62 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
            16843560, 16843770, 16843840, 2130968952, 2130969133, 2130969482, 2130969484, 2130969888, 2130969890,
            2130969892};
    public static final int[] ARRAY_63 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968952, 2130969133, 2130969482, 2130969484, 2130969890, 2130969892, 2130969933,
            2130969934, 2130969935, 2130969936, 2130969937};
    public static final int[] ARRAY_64 = {2130968952, 2130968991, 2130969133, 2130969227, 2130969484, 2130969529, 2130969531, 2130969532,
            2130969533, 2130969534, 2130969656, 2130969890};
    /**
     * It has the same length as ARRAY_63 (21 entries) and matches it up to index 15. From there
     * they differ: this array holds 2130969932 at index 16 and ends at 2130969936, while ARRAY_63
     * holds 2130969933 at index 16 and ends at 2130969937. 2130969933 is therefore at index 17
     * here.
     */
    public static final int[] ARRAY_65 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770,
            16843840, 2130968952, 2130969133, 2130969482, 2130969484, 2130969890, 2130969892, 2130969932,
            2130969933, 2130969934, 2130969935, 2130969936};
    public static final int[] ARRAY_66 = {2130969133, 2130969484, 2130969485, 2130969486, 2130969501, 2130969503, 2130969504, 2130969894,
            2130969895, 2130969896, 2130969920, 2130969921, 2130969922};
    /**
     * 2130969284 is absent from its run, so 2130969283 is followed directly by 2130969285, unlike
     * in ARRAY_39 and ARRAY_40. It also ends with 2130969420, 2130969425, 2130969431 and
     * 2130969435, which neither of those arrays holds.
     */
    public static final int[] ARRAY_67 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702,
            2130968685, 2130968686, 2130968687, 2130968769, 2130968907, 2130968908, 2130969138, 2130969250,
            2130969251, 2130969252, 2130969253, 2130969254, 2130969255, 2130969256, 2130969257, 2130969258,
            2130969259, 2130969260, 2130969261, 2130969262, 2130969263, 2130969264, 2130969265, 2130969266,
            2130969267, 2130969268, 2130969269, 2130969270, 2130969271, 2130969272, 2130969273, 2130969274,
            2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282,
            2130969283, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291,
            2130969292, 2130969293, 2130969294, 2130969295, 2130969297, 2130969298, 2130969299, 2130969300,
            2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969308, 2130969313, 2130969420,
            2130969425, 2130969431, 2130969435};
    public static final int[] ARRAY_68 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968980, 2130968985, 2130969426, 2130969631};
    public static final int[] ARRAY_69 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] ARRAY_70 = {2130969182, 2130969186};
    public static final int[] ARRAY_71 = {16843436, 16843437};
    public static final int[] ARRAY_72 = {2130968656, 2130968657, 2130968658, 2130968659, 2130968663};
    /**
     * Six consecutive ids, 2130969369 to 2130969374. 2130969368, the id just below them, appears
     * instead in ARRAY_24 and ARRAY_61.
     */
    public static final int[] ARRAY_73 = {2130969369, 2130969370, 2130969371, 2130969372, 2130969373, 2130969374};
    public static final int[] ARRAY_74 = {16843296, 16843916, 2130969004, 2130969649, 2130969650, 2130969651, 2130969652};
    /**
     * 16843191 to 16843194 sit at indices 1 to 4 here, while ARRAY_78 holds the same four ids at
     * indices 0 to 3. 2130968936, which ARRAY_116 skips, is at index 8 here.
     */
    public static final int[] ARRAY_75 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968663, 2130968664, 2130968936,
            2130969013, 2130969163, 2130969165, 2130969166, 2130969167, 2130969169, 2130969170, 2130969583,
            2130969615, 2130969623, 2130969696, 2130969697, 2130969861};
    public static final int[] ARRAY_76 = {16842766, 2130968774, 2130969612, 2130969655};
    public static final int[] ARRAY_77 = {16843277, 2130968663, 2130968963, 2130968964, 2130968965, 2130968966, 2130969497, 2130969566,
            2130969952, 2130969953, 2130969954};
    public static final int[] ARRAY_78 = {16843191, 16843192, 16843193, 16843194, 2130969198, 2130969210, 2130969211, 2130969218,
            2130969219, 2130969224};
    public static final int[] ARRAY_79 = {16843237, 2130968751, 2130968776, 2130968778, 2130968779, 2130968780, 2130968781, 2130969583,
            2130969615, 2130969623, 2130969687, 2130969696, 2130969697};
    /**
     * It shares its first two ids with ARRAY_38 and then diverges. Index 2 holds 2130968731 here
     * and 2130968739 in ARRAY_38, and 2130968739 is at index 5 here. Its 11 entries end at index
     * 10 with 2130969911.
     */
    public static final int[] ARRAY_80 = {16843015, 2130968729, 2130968731, 2130968733, 2130968734, 2130968739, 2130968767, 2130968783,
            2130969030, 2130969037, 2130969911};
    public static final int[] ARRAY_81 = {2130969688, 2130969689};
    public static final int[] ARRAY_82 = {2130968981, 2130968983, 2130968984, 2130968986, 2130969236};
    public static final int[] ARRAY_83 = {2130968739, 2130969911};
    /**
     * Its two ids also appear together in many other arrays, each time at other positions: indices
     * 21 and 22 in ARRAY_24, 37 and 38 in ARRAY_30, and 62 and 63 in ARRAY_133.
     */
    public static final int[] ARRAY_84 = {2130969615, 2130969623};
    public static final int[] ARRAY_85 = {2130969821, 2130969822, 2130969823, 2130969824, 2130969881, 2130969882, 2130969883};
    /**
     * It differs from ARRAY_87 only in the first entry, 16843958 here and 16842804 there. Indices
     * 1 and 2 read the same ids from both arrays.
     */
    public static final int[] ARRAY_86 = {16843958, 16844159, 2130969318};
    public static final int[] ARRAY_87 = {16842804, 16844159, 2130969318};
    public static final int[] ARRAY_88 = {2130968663, 2130968818, 2130969228};
    public static final int[] ARRAY_89 = {2130969340, 2130969342, 2130969491, 2130969705, 2130969846};
    /**
     * 16842960 is at index 1 here and at index 2 of ARRAY_91. Its last id, 16843232, does not
     * occur in ARRAY_91, which goes straight from 16843231 to 16843233.
     */
    public static final int[] ARRAY_90 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] ARRAY_91 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234,
            16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968625, 2130968911,
            2130969169, 2130969170, 2130969499, 2130969629, 2130969869};
    public static final int[] ARRAY_92 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969553, 2130969698};
    /**
     * Six consecutive ids, 2130969436 to 2130969441, at indices 0 to 5.
     */
    public static final int[] ARRAY_93 = {2130969436, 2130969437, 2130969438, 2130969439, 2130969440, 2130969441};
    public static final int[] ARRAY_94 = {2130968628, 2130968631, 2130968991, 2130969481, 2130969483, 2130969529, 2130969557, 2130969558,
            2130969559, 2130969890};
    public static final int[] ARRAY_95 = {2130969502, 2130969505};
    public static final int[] ARRAY_96 = {2130968635, 2130968949, 2130969242, 2130969442, 2130969482, 2130969633};
    public static final int[] ARRAY_97 = {2130968967, 2130969243};
    public static final int[] ARRAY_98 = {2130969749, 2130969750, 2130969751};
    public static final int[] ARRAY_99 = {16843093, 16843097, 16843173, 2130969365, 2130969615};
    public static final int[] ARRAY_100 = {2130968614, 2130968663, 2130969013, 2130969196, 2130969197, 2130969202, 2130969203, 2130969207,
            2130969208, 2130969209, 2130969221, 2130969222, 2130969223, 2130969224, 2130969233, 2130969427};
    public static final int[] ARRAY_101 = {2130969141, 2130969205, 2130969429, 2130969511, 2130969516, 2130969518, 2130969615, 2130969623};
    /**
     * 36 entries, indices 0 to 35. It begins with 16842931, the sole entry of ARRAY_2.
     */
    public static final int[] ARRAY_102 = {16842931, 16842964, 16842973, 16843039, 2130968706, 2130968983, 2130968984, 2130969002,
            2130969013, 2130969141, 2130969197, 2130969199, 2130969201, 2130969202, 2130969203, 2130969204,
            2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
            2130969220, 2130969222, 2130969224, 2130969225, 2130969427, 2130969615, 2130969623, 2130969699,
            2130969700, 2130969701, 2130969702, 2130969870};
    public static final int[] ARRAY_103 = {2130968814, 2130969748};
    public static final int[] ARRAY_104 = {2130968643, 2130968988, 2130968989, 2130968990, 2130969317, 2130969416, 2130969424, 2130969487,
            2130969495, 2130969507, 2130969584, 2130969668, 2130969669, 2130969670, 2130969671, 2130969672,
            2130969872, 2130969873, 2130969874};
    public static final int[] ARRAY_105 = {16843126, 16843465, 2130969508};
    public static final int[] ARRAY_106 = {2130969684};
    public static final int[] ARRAY_107 = {16842972, 16843551, 2130969284, 2130969482, 2130969923};
    public static final int[] ARRAY_108 = {2130969397};
    public static final int[] ARRAY_109 = {2130969433, 2130969915};
    public static final int[] ARRAY_110 = {2130969510, 2130969517};
    public static final int[] ARRAY_111 = {16842948, 16842987, 16842993, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075,
            2130969244, 2130969582, 2130969662, 2130969675};
    public static final int[] ARRAY_112 = {2130969191};
    public static final int[] ARRAY_113 = {2130968695};
    public static final int[] ARRAY_114 = {16842804, 16843087, 16843088, 2130968663, 2130968968, 2130968970, 2130969013, 2130969131,
            2130969149, 2130969491, 2130969696, 2130969697, 2130969844};
    public static final int[] ARRAY_115 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968629, 2130968630,
            2130968645, 2130968653, 2130968663, 2130968820, 2130968901, 2130968969, 2130969137, 2130969141,
            2130969149, 2130969171, 2130969241, 2130969560, 2130969561, 2130969603, 2130969604, 2130969605,
            2130969703, 2130969712, 2130969910, 2130969924};
    /**
     * Ten ids counting up from 2130968931 but skipping 2130968936, so base-plus-index arithmetic
     * holds only for indices 0 to 4. Index 5 holds 2130968937, not 2130968936.
     */
    public static final int[] ARRAY_116 = {2130968931, 2130968932, 2130968933, 2130968934, 2130968935, 2130968937, 2130968938, 2130968939,
            2130968940, 2130968941};
    public static final int[] ARRAY_117 = {2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923, 2130968924, 2130969615,
            2130969623, 2130969696, 2130969697};
    public static final int[] ARRAY_118 = {16843039, 16843040, 16843840, 2130968663, 2130968690, 2130968930, 2130969615, 2130969623};
    public static final int[] ARRAY_119 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969139, 2130969140, 2130969231, 2130969232,
            2130969434, 2130969819, 2130969820, 2130969825, 2130969826, 2130969827, 2130969831, 2130969832,
            2130969833, 2130969837, 2130969838, 2130969839, 2130969877, 2130969878, 2130969879, 2130969884};
    public static final int[] ARRAY_120 = {2130969658, 2130969659, 2130969660};
    public static final int[] ARRAY_121 = {16843039, 2130968612, 2130968632, 2130968660, 2130968663, 2130968664, 2130969013, 2130969417,
            2130969615, 2130969623};
    public static final int[] ARRAY_122 = {16842930, 16843126, 16843131, 16843362, 2130969547};
    public static final int[] ARRAY_123 = {16842960, 2130968909};
    public static final int[] ARRAY_124 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] ARRAY_125 = {16843161};
    public static final int[] ARRAY_126 = {2130968971};
    public static final int[] ARRAY_127 = {16843044, 16843045, 16843074, 2130969634, 2130969667, 2130969715, 2130969716, 2130969718,
            2130969828, 2130969829, 2130969830, 2130969876, 2130969886, 2130969887};
    /**
     * Its only id, 2130969911, is also the last entry of ARRAY_80 (index 10) and of ARRAY_83
     * (index 1).
     */
    public static final int[] ARRAY_128 = {2130969911};
    public static final int[] ARRAY_129 = {16842754, 16842994, 16843087};
    /**
     * 27 entries. Indices 0 to 21 hold the consecutive ids 2130969719 to 2130969740. After that,
     * 2130969741 and 2130969744 are skipped, so indices 22 to 26 hold 2130969742, 2130969743,
     * 2130969745, 2130969746 and 2130969747.
     */
    public static final int[] ARRAY_130 = {2130969719, 2130969720, 2130969721, 2130969722, 2130969723, 2130969724, 2130969725, 2130969726,
            2130969727, 2130969728, 2130969729, 2130969730, 2130969731, 2130969732, 2130969733, 2130969734,
            2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969742, 2130969743,
            2130969745, 2130969746, 2130969747};
    public static final int[] ARRAY_131 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 16844165, 2130969113, 2130969122, 2130969752, 2130969807};
    public static final int[] ARRAY_132 = {2130969802};
    /**
     * 74 entries, indices 0 to 73. Index 73, the last, holds 2130969711, and 2130969615 and
     * 2130969623 sit at indices 62 and 63.
     */
    public static final int[] ARRAY_133 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968711, 2130968712,
            2130968713, 2130968714, 2130968715, 2130968716, 2130968717, 2130968718, 2130968719, 2130968720,
            2130968721, 2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968950,
            2130968951, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025,
            2130969026, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969038,
            2130969039, 2130969042, 2130969143, 2130969144, 2130969145, 2130969146, 2130969154, 2130969155,
            2130969156, 2130969157, 2130969524, 2130969525, 2130969526, 2130969527, 2130969528, 2130969537,
            2130969538, 2130969539, 2130969550, 2130969551, 2130969552, 2130969615, 2130969623, 2130969677,
            2130969678, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969709, 2130969710,
            2130969711};
    public static final int[] ARRAY_134 = {16842804, 2130969027, 2130969028};
    public static final int[] ARRAY_135 = {16842927, 16843072, 2130968730, 2130968828, 2130968829, 2130968912, 2130968913, 2130968914,
            2130968915, 2130968916, 2130968917, 2130969339, 2130969341, 2130969418, 2130969427, 2130969489,
            2130969490, 2130969547, 2130969704, 2130969706, 2130969707, 2130969845, 2130969849, 2130969850,
            2130969851, 2130969852, 2130969853, 2130969854, 2130969857, 2130969858};
    public static final int[] ARRAY_136 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968663};
    public static final int[] ARRAY_137 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
            16843770, 16843840, 2130969888};
    public static final int[] ARRAY_138 = {16842960, 2130968651, 2130968905, 2130968906, 2130969007, 2130969243, 2130969479, 2130969529,
            2130969676, 2130969889, 2130969891};
    public static final int[] ARRAY_139 = {2130968909, 2130969575, 2130969576, 2130969577, 2130969578};
    public static final int[] ARRAY_140 = {16842752, 16842970, 2130969512, 2130969515, 2130969817};
    public static final int[] ARRAY_141 = {16842964, 2130968663, 2130968664};
    /**
     * Its single id, 16842948, is at index 0 of ARRAY_39, ARRAY_40, ARRAY_42, ARRAY_67 and
     * ARRAY_111, and at index 1 of ARRAY_68.
     */
    public static final int[] ARRAY_142 = {16842948};
    /**
     * Three entries at indices 0 to 2. Its first id, 16842960, also opens ARRAY_9, ARRAY_123 and
     * ARRAY_138, and is at index 1 of ARRAY_39 and ARRAY_56.
     */
    public static final int[] ARRAY_143 = {16842960, 16842994, 16842995};
}
