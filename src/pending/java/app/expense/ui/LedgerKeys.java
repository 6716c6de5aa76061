/*
 * Holds twenty-five static a_2 objects, built once at class load, each from a ledger lambda field
 * of ContentLambdas or DocumentToken, the boolean false and a distinct int. Field lambdaN always
 * wraps ledgerN, so the numbering of both sides must stay aligned when entries are added.
 */
package app.expense.ui;

import V.a_2;

// Composable lambdas, each bound to its group key.
public abstract class LedgerKeys {
    /**
     * Static initialization runs in declaration order, so these fields are filled from lambda1 to
     * lambda25 when LedgerKeys is first used, reading the referenced ContentLambdas and
     * DocumentToken fields at that moment. ContentLambdas supplies ledger1, 6, 7, 11, 12, 15 to
     * 18, 20, 22 and 24; the rest come from DocumentToken.
     */
    public static final a_2 lambda1 = new a_2(ContentLambdas.ledger1, false, 393117988);
    public static final a_2 lambda2 = new a_2(DocumentToken.ledger2, false, -1699963748);
    public static final a_2 lambda3 = new a_2(DocumentToken.ledger3, false, 449424700);
    public static final a_2 lambda4 = new a_2(DocumentToken.ledger4, false, 426841395);
    public static final a_2 lambda5 = new a_2(DocumentToken.ledger5, false, -1687658296);
    public static final a_2 lambda6 = new a_2(ContentLambdas.ledger6, false, 1320759949);
    public static final a_2 lambda7 = new a_2(ContentLambdas.ledger7, false, -1719425330);
    public static final a_2 lambda8 = new a_2(DocumentToken.ledger8, false, 734560603);
    public static final a_2 lambda9 = new a_2(DocumentToken.ledger9, false, 711977298);
    public static final a_2 lambda10 = new a_2(DocumentToken.ledger10, false, 1258369939);
    public static final a_2 lambda11 = new a_2(ContentLambdas.ledger11, false, -903668182);
    public static final a_2 lambda12 = new a_2(ContentLambdas.ledger12, false, 1605895852);
    public static final a_2 lambda13 = new a_2(DocumentToken.ledger13, false, 668016772);
    public static final a_2 lambda14 = new a_2(DocumentToken.ledger14, false, -1117386490);
    public static final a_2 lambda15 = new a_2(ContentLambdas.ledger15, false, 1891031755);
    public static final a_2 lambda16 = new a_2(ContentLambdas.ledger16, false, -1149153524);
    public static final a_2 lambda17 = new a_2(ContentLambdas.ledger17, false, 278858197);
    public static final a_2 lambda18 = new a_2(ContentLambdas.ledger18, false, -1283933249);
    public static final a_2 lambda19 = new a_2(DocumentToken.ledger19, false, 497672333);
    public static final a_2 lambda20 = new a_2(ContentLambdas.ledger20, false, -1415571800);
    public static final a_2 lambda21 = new a_2(DocumentToken.ledger21, false, -618165637);
    public static final a_2 lambda22 = new a_2(ContentLambdas.ledger22, false, 1216649988);
    public static final a_2 lambda23 = new a_2(DocumentToken.ledger23, false, 1631022028);
    public static final a_2 lambda24 = new a_2(ContentLambdas.ledger24, false, 936498165);
    public static final a_2 lambda25 = new a_2(DocumentToken.ledger25, false, 502605154);
}
