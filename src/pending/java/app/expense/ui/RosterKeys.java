/*
 * Holds thirteen static a_2 objects built once at class load; lambdaN wraps rosterN from
 * DocumentToken or ContentLambdas, with false and a distinct int each.
 */
package app.expense.ui;

import V.a_2;

// Composable lambdas, each bound to its group key.
public abstract class RosterKeys {
    /**
     * Only roster5, roster12 and roster13 come from ContentLambdas; the other ten come from
     * DocumentToken.
     */
    public static final a_2 lambda1 = new a_2(DocumentToken.roster1, false, -334864783);
    public static final a_2 lambda2 = new a_2(DocumentToken.roster2, false, 733882391);
    public static final a_2 lambda3 = new a_2(DocumentToken.roster3, false, 1794990976);
    public static final a_2 lambda4 = new a_2(DocumentToken.roster4, false, -695951349);
    /**
     * Fields are initialised in declaration order when RosterKeys first loads, reading each roster
     * field at that moment.
     */
    public static final a_2 lambda5 = new a_2(ContentLambdas.roster5, false, 935461990);
    public static final a_2 lambda6 = new a_2(DocumentToken.roster6, false, 112915738);
    public static final a_2 lambda7 = new a_2(DocumentToken.roster7, false, 1530573315);
    public static final a_2 lambda8 = new a_2(DocumentToken.roster8, false, 1955777892);
    public static final a_2 lambda9 = new a_2(DocumentToken.roster9, false, -1684021415);
    public static final a_2 lambda10 = new a_2(DocumentToken.roster10, false, -1573922096);
    public static final a_2 lambda11 = new a_2(DocumentToken.roster11, false, -1634746779);
    public static final a_2 lambda12 = new a_2(ContentLambdas.roster12, false, 655195418);
    public static final a_2 lambda13 = new a_2(ContentLambdas.roster13, false, -1717367937);
}
