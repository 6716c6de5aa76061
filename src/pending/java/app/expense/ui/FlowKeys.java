/*
 * Holds sixteen static a_2 objects, each built once at class load from a flow lambda field of
 * ContentLambdas, DocumentToken or ButtonLabelLambda, the boolean false and a fixed int. Field
 * lambdaN always wraps flowN, and the objects are shared through these static fields.
 */
package app.expense.ui;

import V.a_2;

// Composable lambdas, each bound to its group key.
public abstract class FlowKeys {
    /**
     * The int arguments are all distinct here; changing one affects only the a_2 object of that
     * field.
     */
    public static final a_2 lambda1 = new a_2(ContentLambdas.flow1, false, 737748304);
    public static final a_2 lambda2 = new a_2(DocumentToken.flow2, false, 659194665);
    public static final a_2 lambda3 = new a_2(DocumentToken.flow3, false, -475336234);
    public static final a_2 lambda4 = new a_2(DocumentToken.flow4, false, -2062570468);
    /**
     * Lambdas five to eight take their content from ButtonLabelLambda rather than the other two
     * holders.
     */
    public static final a_2 lambda5 = new a_2(ButtonLabelLambda.flow5, false, -913978975);
    public static final a_2 lambda6 = new a_2(ButtonLabelLambda.flow6, false, -1348324192);
    public static final a_2 lambda7 = new a_2(ButtonLabelLambda.flow7, false, -1969081688);
    public static final a_2 lambda8 = new a_2(ButtonLabelLambda.flow8, false, -782104346);
    public static final a_2 lambda9 = new a_2(ContentLambdas.flow9, false, -1487851744);
    public static final a_2 lambda10 = new a_2(ContentLambdas.flow10, false, 865992376);
    public static final a_2 lambda11 = new a_2(DocumentToken.flow11, false, -1465366598);
    public static final a_2 lambda12 = new a_2(DocumentToken.flow12, false, -1773203737);
    public static final a_2 lambda13 = new a_2(ContentLambdas.flow13, false, -956344404);
    public static final a_2 lambda14 = new a_2(ContentLambdas.flow14, false, -499793629);
    public static final a_2 lambda15 = new a_2(DocumentToken.flow15, false, -1850801862);
    public static final a_2 lambda16 = new a_2(DocumentToken.flow16, false, 1396482152);
}
