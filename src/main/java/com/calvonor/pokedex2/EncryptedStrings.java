/*
 * Holds the app's shared string values in three groups: one computed once when the class is
 * initialized, one computed each time an instance is built, and one written as plain literals.
 * Both computed groups come from StringDecryptor.decrypt, and each call takes a hex string and the
 * one static key field. Callers reach the instance values through getInstance, which builds a
 * single shared object on first use and guards that step with a private lock. Calling getInstance
 * first initializes the class, so every static value is computed before any instance field is.
 */
package com.calvonor.pokedex2;

import com.calvonor.crypto.StringDecryptor;

/**
 * Outside code cannot construct this class because its only constructor is private; it gets the
 * one object through getInstance and reads the public fields directly. There are no getters, and
 * nothing here clears or rebuilds the shared instance once it exists.
 */
public class EncryptedStrings {

	//FIELDS

	// Key used to decrypt every string below when the class is loaded
	static final String key = new String(new char[]{'K', 'E', 'Y', '_', 'P', 'L', 'A', 'C', 'E', 'H', 'O', 'L', 'D', 'E', 'R'});

	/**
	 * Static initializers run top to bottom, so these twelve calls run right after key is
	 * assigned. Moving key below them would pass null, because key is built with new String and is
	 * not a compile-time constant that could be inlined. If decrypt throws here, class
	 * initialization fails with ExceptionInInitializerError, and every later use of the class in
	 * that class loader fails with NoClassDefFoundError.
	 */
	public static final String encStatic1  = StringDecryptor.decrypt("BAF86670A6B6BE54EC759CED6FF11D425B4DF26F1879F8944A4D0CB3FF816AD3",key);
	/**
	 * Each static value is computed during class initialization whether or not any code reads it,
	 * so loading the class pays for all twelve calls. Because these fields are static final, their
	 * values cannot change afterward, unlike the first twenty-seven instance fields.
	 */
	public static final String encStatic2  = StringDecryptor.decrypt("E9255879DDD77D4AF3DC9DE6BAB4F2BEF86E3106B3F248C3ED8217B8E872C25A9C336C64C8956D3AAFD6D143E9914E903A0AE2F288D6E6E1B4D3F4DA85B3DC5A83F86C8E2317E4271CB72C851BCA47A87711BE4BCB002ED8FBC047A75F951600",key);
	public static final String encStatic3  = StringDecryptor.decrypt("E9255879DDD77D4AF3DC9DE6BAB4F2BEB946BD575D4F07BD2CA587064000AF19AA4DD193864DF680867C12A02C3850A0EAD83F616A09864076A0D9F7E9B88BE6",key);
	public static final String encStatic4  = StringDecryptor.decrypt("E504FD53989052F67D0350070EE4BA3948C128045A0575052A813927235C0169DEF11AC09F8B852FB23E2961F5657087F27E1B1DCDCE250B113829FEA4C62B1BE8AE0277827CCE9509BF0C5358363AA297288CBF493489A51D9B99634F231ED5",key);
	public static final String encStatic5  = StringDecryptor.decrypt("AC43E2F52ED84B2D2A5071E1A0433610",key);
	public static final String encStatic6  = StringDecryptor.decrypt("D27217CDA4D4AD41937E9044D1909B497711BE4BCB002ED8FBC047A75F951600",key);
	public static final String encStatic7  = StringDecryptor.decrypt("2CCF6D7675A065C088125B52398445FDA8343884DE837E15820E0F3B60D4A687",key);
	public static final String encStatic8  = StringDecryptor.decrypt("137667D3B3AB6E27F5F9CD9A49DEFDB4AE291E3187ED0F24B058BA59F716449C25C83435884EA85F0100BE0CBEFAC7108CD8E005DA0D4EAAAD03E4B467A74BFB",key);
	public static final String encStatic9  = StringDecryptor.decrypt("AF0410B8B811C048AAD4621E545B0508",key);
	public static final String encStatic10 = StringDecryptor.decrypt("B0E89FB667D072B4C43F3353E3ADE73A",key);
	public static final String encStatic11 = StringDecryptor.decrypt("0773B34955B6C0DD741DFC5BAD1AB0B9",key);
	public static final String encStatic12 = StringDecryptor.decrypt("0D069319C921A852EB3395AE347BEC4FFC178C36F9D10E5ECB6EAF23CED30B806175B7FFDB6712371A750F8EA34B9203",key);

	// Class Fields
	private static EncryptedStrings instance = null;
	/**
	 * instance stays null until the first getInstance call builds it. lock is a private final
	 * monitor, so only code in this class can synchronize on it. A separate object is needed
	 * because instance cannot guard its own creation while it is still null.
	 */
	private static final Object lock = new Object();

	// INSTANCE FIELDS
	public String encText1 = StringDecryptor.decrypt("C0F53D34B3208740B79459C61031DC72",key);
	public String encText2 = StringDecryptor.decrypt("AA5BD4697BDF2EFACFF8A06AAA337B1E",key);
	public String encText3 = StringDecryptor.decrypt("786D0D5A92099129FA2142CCFA26B350",key);
	public String encText4 = StringDecryptor.decrypt("AE8FF096E2F5814689817FB94C3FD145",key);
	public String encText5 = StringDecryptor.decrypt("00971DFA36048B20A350CB9F0D388E46",key);
	public String encText6 = StringDecryptor.decrypt("A8D07D721B31CF0C9FDA131ADA72BA0A",key);
	public String encText7 = StringDecryptor.decrypt("98EC1666F519FCB0916C8B34A782E2A2",key);
	public String encText8 = StringDecryptor.decrypt("7097A7B54463AA3119300D7C461B7D0E",key);
	public String encText9 = StringDecryptor.decrypt("B69059EFACC24C251E97081A64C040AF",key);
	public String encText10 = StringDecryptor.decrypt("5D4C58812C1ACD21B4A80A8545D34E3E",key);
	public String encText11 = StringDecryptor.decrypt("0013C8EBE0BCA3250DB842FFB517807A",key);
	public String encText12 = StringDecryptor.decrypt("67DDD4CD806AEAB5453C115A2BF388E6",key);
	public String encText13 = StringDecryptor.decrypt("C95B8E73E04C9566B8B7B48D297570B9",key);
	public String encText14 = StringDecryptor.decrypt("6714EA514F83A660A45679F974F28001",key);
	public String encText15 = StringDecryptor.decrypt("9F9D4A01FE117AAE8B877B62B786260F",key);
	public String encText16 = StringDecryptor.decrypt("41F7908CFAD4776413FE71C5294F093B",key);
	public String encText17 = StringDecryptor.decrypt("3CD3FD249AAF0869914FB24EEF5A789FE985E29DDB6F6029F04271000AC087F2",key);
	public String encText18 = StringDecryptor.decrypt("6B27F6B90B408A05AE06B441F01D1830FF2CA6519DD36A0A59E0A6610B3A42107AA8396248C93B076B2F98EFEDF0060E6FD203436E775415D5ADEC8CD0FB3D58",key);
	public String encText19 = StringDecryptor.decrypt("BA081FEA19640359AC2375D999A66E67",key);
	public String encText20 = StringDecryptor.decrypt("0203CF33242B4AE6AB1D0E6739B9A7EA",key);
	public String encText21 = StringDecryptor.decrypt("1112FA5C4AFE50AA5FDDA14C6FA073B9",key);
	public String encText22 = StringDecryptor.decrypt("CAA929DF9C652E504094966C3D0B2D1A",key);
	public String encText23 = StringDecryptor.decrypt("7BBA4DE3CEA8F2248061BA71779E582C",key);
	public String encText24 = StringDecryptor.decrypt("5003F6CABFB28EBEC252F3EE3B740AAD",key);
	public String encText25 = StringDecryptor.decrypt("014E3F27E712D08BAE9218B24C739ECC",key);
	public String encText26 = StringDecryptor.decrypt("795342E843A20176F6D510A6C990B829",key);
	public String encText27 = StringDecryptor.decrypt("83A958B504FF6696AA430872DB4677DC",key);
	/**
	 * From here on the fields are final: each value is fixed once the constructor has run, and
	 * assigning to one from outside fails to compile.
	 */
	public final String encText28 = StringDecryptor.decrypt("CB488A762D4F2CA409788650A93E6298",key);
	public final String encText29 = StringDecryptor.decrypt("CE1C6C6CB260BD05B2BC47A499E0A9AC",key);
	public final String encText30 = StringDecryptor.decrypt("C1D284D0CE765CEC326DD47683B1ACF2E3D7BC6A11EC10925DC8A7C2C7F63981",key);
	public final String encText31 = StringDecryptor.decrypt("A04006392CAD85B4CC0C7259FBED0161",key);
	public final String encText32 = StringDecryptor.decrypt("69ABC69E23C70F5DCCF0D57678C335B7E0B76791A66C66931BB2D3066356D3EA",key);
	public final String encText33 = StringDecryptor.decrypt("D5B818D6F5EBC3E2C289AFB69B7A0631",key);
	public final String encText34 = StringDecryptor.decrypt("B25E7263CDB5E45719A9DBBF23A1E549",key);
	public final String encText35 = StringDecryptor.decrypt("222E4F8BC33F399C7C363B93E972F0E3",key);
	public final String encText36 = StringDecryptor.decrypt("4617ADC30E50E3476262B8E586FB5677",key);
	public final String encText37 = StringDecryptor.decrypt("09EA0B12D7AF24EE0187A41913981FAFB722D186EE878992BA5AD54C6D248896",key);
	public final String encText38 = StringDecryptor.decrypt("C5280CC51A63B75700E47E7A75CACF8DE76F44634E5BAE113487135A6C64231A",key);
	public final String encText39 = StringDecryptor.decrypt("6AF61621F84F4206C01A35401EDF9C0432F0C47E0C0942B5DAAB1D3D9B4EE64E",key);
	public final String encText40 = StringDecryptor.decrypt("0A98D87EC988E2AF26439E546AB27C175A08BD753D7FB5B8B12015D95AE5999F",key);
	public final String encText41 = StringDecryptor.decrypt("4F37B29EF79F2FC3AC13D5AAFF7664ACB0D922545718965E23A20C509F5C38C9",key);
	public final String encText42 = StringDecryptor.decrypt("2DFDF7AC7D718914E6C55809D65468407711BE4BCB002ED8FBC047A75F951600",key);
	public final String encText43 = StringDecryptor.decrypt("84AEEFD87F6956FBDDB5591649ABCB5A",key);
	public final String encText44 = StringDecryptor.decrypt("8A36251E53FF317AAFB6041DEBA457206FCCBF0995EEED353A6B8E1162E33CD4",key);
	public final String encText45 = StringDecryptor.decrypt("6627F0DD63BF32BC42D4EF250CF9DF4C67307228641B67466E9CC240D53C46F1",key);
	public final String encText46 = StringDecryptor.decrypt("610CB26D1922A102858727AA0342057FD4F3DD4547A084D1AC5D465429891CC0",key);
	public final String encText47 = StringDecryptor.decrypt("EBE2E3E2E614E5FAB065F90D435865F0E0B76791A66C66931BB2D3066356D3EA",key);
	public final String encText48 = StringDecryptor.decrypt("CEC5B53FCDDC5244E53B165FBA20679E7C1D8B2B1E4B0B6620106DCF8F76E138",key);
	public final String encText49 = StringDecryptor.decrypt("D94572C0843C920CBBC7F9D310437CB914CEE0D2EA7FCE7F6E5FD8F285BD13AD",key);
	public final String encText50 = StringDecryptor.decrypt("1AA97513D622BAEF0BEE16A21C0F21E9E140CB826F2BA36C2B855359528AED66",key);
	public final String encText51 = StringDecryptor.decrypt("3D5CFB9710FAADF2BC531EC9050A6AFEDC13F2D5F6F38598090EFB10888EF71B",key);
	public final String encText52 = StringDecryptor.decrypt("7EE1D639982C334D1CD1A36A2F136819",key);
	public final String encText53 = StringDecryptor.decrypt("E530577F233100506B6B998D8D376790:",key);
	public final String encText54 = StringDecryptor.decrypt("183A65FF34C99B710385B57509848671",key);
	public final String encText55 = StringDecryptor.decrypt("053B35D1E34DB0271C015CBFD950D3BD",key);
	public final String encText56 = StringDecryptor.decrypt("9ECB7DD3D7CF020FEF49EA7F4316D558",key);
	public final String encText57 = StringDecryptor.decrypt("32EBA3FBE66EFCD20B3C3863B24A79D0",key);
	public final String encText58 = StringDecryptor.decrypt("C535F30543580955C48C0E77FD81C0B5",key);
	public final String encText59 = StringDecryptor.decrypt("E386BCDF236617B1464B2A190BAE4EFB",key);
	public final String encText60 = StringDecryptor.decrypt("151AD6E7AA575B3D2DEDBB5D8D43A80C",key);
	public final String encText61 = StringDecryptor.decrypt("D26AE7EE8670DC6A1A3FCD8BC9198115",key);
	public final String encText62 = StringDecryptor.decrypt("4219260FFFC84D496F78DCE285E19304",key);
	public final String encText63 = StringDecryptor.decrypt("4B061BF57884B5FDC2174BA4537C799B",key);
	public final String encText64 = StringDecryptor.decrypt("8173D5719D24B4B243A5537CE521CBCFA0AB7EA5A2BC2B720F748FE2ABA240FF",key);
	public final String encText65 = StringDecryptor.decrypt("EA839BA95E37B3B51AE17455D6FD7E37",key);
	public final String encText66 = StringDecryptor.decrypt("4FBCF06B9E02435CCDDDA4686794660E",key);
	public final String encText67 = StringDecryptor.decrypt("EDBE2101B24AC2BF5F47A2FEDF323E00",key);
	public final String encText68 = StringDecryptor.decrypt("5CE9658B0A6273317C6BB1540A1BEBE6",key);
	public final String encText69 = StringDecryptor.decrypt("FF146A1C0B268D704B7F8A4DCEBD9D91B4DE3841944FA77FF7F94646FCE81AFB",key);
	public final String encText70 = StringDecryptor.decrypt("19E68FEECAECD2E4ACBE703AF887DFEC34EE5F9DBADB3A6F63E1D671E84908A0",key);
	public final String encText71 = StringDecryptor.decrypt("970EABED5C4839AA36D9837D3DAE4D1E2F63B6272CA31B8D331F3C2ED295841C",key);
	public final String encText72 = StringDecryptor.decrypt("1ADF9ED0F09F8F86C59E9C90A492AE94",key);
	/**
	 * This passes the same input and key as encText25. In the same way, encText74 repeats
	 * encText27, encText76 repeats encText24, and encText77 repeats encText26. With identical
	 * arguments, each pair holds equal text as long as decrypt depends only on its arguments, yet
	 * each pair still costs two separate calls.
	 */
	public final String encText73 = StringDecryptor.decrypt("014E3F27E712D08BAE9218B24C739ECC",key);
	public final String encText74 = StringDecryptor.decrypt("83A958B504FF6696AA430872DB4677DC",key);
	public final String encText75 = StringDecryptor.decrypt("4E3D9507ED0E4A0FB842BC765306C886",key);
	public final String encText76 = StringDecryptor.decrypt("5003F6CABFB28EBEC252F3EE3B740AAD",key);
	public final String encText77 = StringDecryptor.decrypt("795342E843A20176F6D510A6C990B829",key);
	public final String encText78 = StringDecryptor.decrypt("DBD98B19A4614122FB2F0E7CFBAF86DB",key);
	public final String encText79 = StringDecryptor.decrypt("BD174EACDA5ACA79B81F2518DF53E254",key);
	public final String encText80 = StringDecryptor.decrypt("916C17F8465FD81CD5CF67F3043A18C6",key);
	public final String encText81 = StringDecryptor.decrypt("1F4F6667BCA10DE5C94650CB34B622B6",key);
	public final String encText82 = StringDecryptor.decrypt("B916FFCB07E2F4629F3AEB8B7DBBADF58EA1C6243CCE00E838CDE3F844970AA6",key);
	public final String encText83 = StringDecryptor.decrypt("C5E7C25CA52BBCC1167E7918555F2314",key);
	public final String encText84 = StringDecryptor.decrypt("EA55DE6C3261129B244FFC1A5E6AACF8",key);
	public final String encText85 = StringDecryptor.decrypt("C6CA307E0DFEE9EBBD85C0A2C368028F",key);
	public final String encText86 = StringDecryptor.decrypt("E1EE3D201369CFD59C1D4EA3C63F7BCA",key);
	public final String encText87 = StringDecryptor.decrypt("FE5DE13ED7CCCF97EEA34D9FA030F2E8",key);
	public final String encText88 = StringDecryptor.decrypt("3520697D8A4405561197387C5F81F3C8",key);
	public final String encText89 = StringDecryptor.decrypt("71081DB0C8CE18C31BC8661E31064049",key);
	public final String encText90 = StringDecryptor.decrypt("C524142C1EFB25FBC0481414E1F43D85",key);
	public final String encText91 = StringDecryptor.decrypt("F287E0714E0259C2EA53F478A45BBCB8",key);
	public final String encText92 = StringDecryptor.decrypt("CB4D6F233ED2DB084EE9E6BC44227E92",key);
	public final String encText93 = StringDecryptor.decrypt("2A4DB00F9EFB1F99CF7749CA3E15994C",key);
	public final String encText94 = StringDecryptor.decrypt("6168B2AA295D67C5A5438F122A7EBAC4",key);
	public final String encText95 = StringDecryptor.decrypt("FB3593485204DE088B300811BE088F44",key);
	public final String encText96 = StringDecryptor.decrypt("3E214F14548FA7DF7CD29590D6F7FAE3",key);
	public final String encText97 = StringDecryptor.decrypt("AC849CE54FD5798DB81B5328E129910F",key);
	public final String encText98 = StringDecryptor.decrypt("C580F5A33B279D03311955EF1D103055",key);
	public final String encText99 = StringDecryptor.decrypt("FDBEE6794D76F720AA091AF3907C7A86",key);
	public final String encText100 = StringDecryptor.decrypt("24B13F5DDE660A269CBA74D4B088FCB3B94BCAF5D84A1BD5EBFF025850A5FCB5",key);
	public final String encText101 = StringDecryptor.decrypt("45C79A4FEDA8669107778BCA3722661C",key);
	public final String encText102 = StringDecryptor.decrypt("81135F9B9C31960AD63F1FE4CFC04621",key);
	public final String encText103 = StringDecryptor.decrypt("EEB3F5FBDE3EA5BDD0A0AAE89087691A",key);
	public final String encText104 = StringDecryptor.decrypt("1721D528487D11E69EFFBBC5A9280942",key);
	public final String encText105 = StringDecryptor.decrypt("0E9D6C450D5A75FBA8465B94BD742A53",key);
	public final String encText106 = StringDecryptor.decrypt("E148A86A3C765D24FF31CDDA187F0B59",key);
	public final String encText107 = StringDecryptor.decrypt("AFC91C84AFABC76B30D68FD1AA1A3CE4",key);
	public final String encText108 = StringDecryptor.decrypt("4BB1F1BC691D07228F4F913F84BC1CA2",key);
	public final String encText109 = StringDecryptor.decrypt("8533E9F220C45B3B88CAD420FEE44BAB",key);
	public final String encText110 = StringDecryptor.decrypt("B30A28E3872D687594FA07C58A958B46",key);
	public final String encText111 = StringDecryptor.decrypt("1465AAF53C03B35291F24D6D85D7D030",key);
	public final String encText112 = StringDecryptor.decrypt("E6410A71D65B50CFEF32AEFA1ED5DF1B",key);
	public final String encText113 = StringDecryptor.decrypt("8983C685CF03D2E4214B0F942D907462",key);
	public final String encText114 = StringDecryptor.decrypt("1F8C0F6F06CE86EAD0E8954E7ADDFA49",key);
	public final String encText115 = StringDecryptor.decrypt("8FAB09AB72BEE2C4BFC599A857BE01FB",key);
	public final String encText116 = StringDecryptor.decrypt("3FEC098CCD3DD0BBDE814E27D60A69B9",key);
	public final String encText117 = StringDecryptor.decrypt("42E4A4993E2919EDD49362DC212E6E57",key);
	public final String encText118 = StringDecryptor.decrypt("524AA1A208FADAE3D753DD0488A0E183",key);
	public final String encText119 = StringDecryptor.decrypt("8680165C37934FB67F793BF27B52DA27",key);
	public final String encText120 = StringDecryptor.decrypt("F43A3350CE6F6D4280CFD84B6BA6DDF0",key);
	public final String encText121 = StringDecryptor.decrypt("85FBABBAEB00D61D121BBBA5A331D4DA",key);
	public final String encText122 = StringDecryptor.decrypt("1E443E434C53E12FC56BAE03D11F2611",key);
	public final String encText123 = StringDecryptor.decrypt("AA5B25CDEE6BC98E8095849B1752A3EFD4F3DD4547A084D1AC5D465429891CC0",key);
	public final String encText124 = StringDecryptor.decrypt("B81FF7F16D2E6988E6213B84D5803B5D",key);
	public final String encText125 = StringDecryptor.decrypt("229A713C5A6C170FF8CE672221C7B2DB",key);
	public final String encText126 = StringDecryptor.decrypt("80021754C19A09E10BA2AF479D40A7B1",key);
	public final String encText127 = StringDecryptor.decrypt("75ECEA700F3818A93E34FEEA932AA391",key);
	public final String encText128 = StringDecryptor.decrypt("092405687CA57E433CDEA48940D63805",key);
	public final String encText129 = StringDecryptor.decrypt("3C15D2B09306525B1EBDADB18D511847",key);
	public final String encText130 = StringDecryptor.decrypt("BCCCA36B6E26E4FB7379EB6857F19A87",key);
	public final String encText131 = StringDecryptor.decrypt("6F204266EE2B5399FFF319E55AE3B93D",key);
	public final String encText132 = StringDecryptor.decrypt("AE14248C1ED96CC09D1DD5CD1EB2FB70",key);
	public final String encText133 = StringDecryptor.decrypt("9DDAB2766696944CFD1B17581CB28899",key);
	public final String encText134 = StringDecryptor.decrypt("8C8C285450D7A795454F84149FEBE02F",key);
	public final String encText135 = StringDecryptor.decrypt("4AA09BC3B40654EB4B81B2AC47140F14",key);
	public final String encText136 = StringDecryptor.decrypt("3566AF4FE21CDDA50E4E3BF8F4DDDD6033A1B09DD0408AE95DD40BB9A243427AB8BFF567C764BF7CE3A71205DA1CD92E",key);
	public final String encText137 = StringDecryptor.decrypt("9C4D56FF5A8CE9E41065CAD5AC44E83B",key);
	public final String encText138 = StringDecryptor.decrypt("33731D079DDE6D5A27E6EAB1080F757F",key);
	public final String encText139 = StringDecryptor.decrypt("C23B82348B053ED566E1C9917A56A9EA",key);
	public final String encText140 = StringDecryptor.decrypt("2F684563F8A6A41EF223C6424FAA6684",key);
	public final String encText141 = StringDecryptor.decrypt("249727D7F61C50FFF5887D1D088EE16F",key);
	public final String encText142 = StringDecryptor.decrypt("8D1B839451B685B1965AC55FE9487412",key);
	public final String encText143 = StringDecryptor.decrypt("C9E953CB004C9D0C7276239F14E2C2C6",key);
	public final String encText144 = StringDecryptor.decrypt("48DA3F1771C7F283B7C0E81AC3EB70DF",key);
	public final String encText145 = StringDecryptor.decrypt("F6853DB75D6B61CAE6352577749FD28B",key);
	public final String encText146 = StringDecryptor.decrypt("90BCFE60F085DA00299173134DB1E9E5",key);
	public final String encText147 = StringDecryptor.decrypt("2435A07D89A8A36BA1DF5663D702132C",key);
	public final String encText148 = StringDecryptor.decrypt("0AA5BA1D1736555813AFAA414F6E5561",key);
	public final String encText149 = StringDecryptor.decrypt("1DD566ABED9BB29EFBF8AEEBE1EE6E78",key);
	public final String encText150 = StringDecryptor.decrypt("6F2A7D2291F08B0295A41C25E50D8F9F",key);
	public final String encText151 = StringDecryptor.decrypt("E72FF8A93C3FDB713B50C152A4B1CBD0",key);
	public final String encText152 = StringDecryptor.decrypt("DB79FBD800DB663A9BF43FDA4C98BAD3",key);
	public final String encText153 = StringDecryptor.decrypt("4539B74E06BC9E256A50360DD81231A6",key);
	public final String encText154 = StringDecryptor.decrypt("48C6DC813F6E63CB6C124E73D99A5875",key);
	public final String encText155 = StringDecryptor.decrypt("1072E463845CA99903E8999B79FF97F5",key);
	public final String encText156 = StringDecryptor.decrypt("2BDAEC2E02FB2A935FB554960726F31B",key);
	public final String encText157 = StringDecryptor.decrypt("B2D83AF76505EFC6AAE69C2CCBD2EAD6",key);
	public final String encText158 = StringDecryptor.decrypt("BEEEA2602F019A4533A6DF6E982B7BC8",key);
	public final String encText159 = StringDecryptor.decrypt("03D1F18AC20328FB3E20D7DE002E9C3C",key);
	public final String encText160 = StringDecryptor.decrypt("0D881BB4540C11155FA52E5A8E4D477F",key);
	public final String encText161 = StringDecryptor.decrypt("2B7A9F2A7BDB9C689A00AA15354ED112",key);
	public final String encText162 = StringDecryptor.decrypt("3E68DF74B1AF1220E42117B01B3D6DC6",key);
	public final String encText163 = StringDecryptor.decrypt("9BB9BEE0542B0AD90592C0271A7CAAE7",key);

	public final String imageUrlWithSuffixFormat = "https://%s/new-pokemon/%d/%03d-%s.png";
	public final String imageUrlFormat = "https://%s/new-pokemon/%d/%03d.png";

	/**
	 * Plain values: the host and URL formats of the app's images and web API, the lower-case type
	 * names of PokedexData.typeIdOf, the lower-case move categories, and the row key that
	 * PokemonListAdapter.buildEntry writes and the click listeners read back.
	 */
	public final String siteHost = "localhost";
	public final String spriteUrlFormat = "https://%s/sprites/%d/%s.png";
	/**
	 * This yields a path with no scheme or host and a trailing slash, for example
	 * String.format(extraTabUrlFormat, 2, 7) gives "/strategies/2/7/". Joining it onto a base that
	 * already ends in a slash would produce a double slash.
	 */
	public final String extraTabUrlFormat = "/strategies/%d/%d/";
	/**
	 * keySearchName and pokemonIdKey hold the same text, "id", so an entry in a String-keyed map
	 * or bundle that is written under one is found under the other. Changing only one of them
	 * would split them into two different keys.
	 */
	public final String keySearchName = "id";
	public final String pokemonIdKey = "id";
	/**
	 * Physical and Status are plain lower-case text. String.equals is case-sensitive, so a value
	 * such as "Physical" would not match them unless it is lower-cased first.
	 */
	public final String Physical = "physical";
	public final String Status = "status";
	/**
	 * Eighteen type names follow, each the lower-case form of its field's suffix. As literals they
	 * need neither key nor decrypt, but they are still instance fields, so they are only set once
	 * every decrypt call above them has returned.
	 */
	public final String Type_Normal = "normal";
	public final String Type_Fire = "fire";
	public final String Type_Water = "water";
	public final String Type_Grass = "grass";
	public final String Type_Electric = "electric";
	public final String Type_Ice = "ice";
	public final String Type_Fighting = "fighting";
	public final String Type_Poison = "poison";
	public final String Type_Ground = "ground";
	public final String Type_Flying = "flying";
	public final String Type_Psychic = "psychic";
	public final String Type_Bug = "bug";
	public final String Type_Rock = "rock";
	public final String Type_Ghost = "ghost";
	public final String Type_Dragon = "dragon";
	public final String Type_Dark = "dark";
	public final String Type_Steel = "steel";
	public final String Type_Fairy = "fairy";

	/**
	 * Only getInstance can call this constructor because it is private. The body is empty because
	 * all the work happens in the field initializers, which Java runs at the start of this
	 * constructor in declaration order.
	 */
	private EncryptedStrings() { }

	/**
	 * The first check skips the lock once the object exists. The second check, inside the lock,
	 * stops a thread that was waiting at the lock from building a second object after another
	 * thread has already assigned instance. If the constructor throws because a decrypt call
	 * fails, instance stays null and the next call tries the whole construction again.
	 */
	public static EncryptedStrings getInstance() {
		if (instance == null) {
			synchronized (lock) {
				if (instance == null)
					instance = new EncryptedStrings();
			}
		}

		// Every call after the first returns the same object, so callers share its fields rather
		// than receiving copies of them.
		return instance;
	}

}
