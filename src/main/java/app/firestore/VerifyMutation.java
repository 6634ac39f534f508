/*
 * Defines a mutation type whose two apply methods always throw the error returned by qa.b_2.a, so
 * an instance can only be created, compared, hashed and printed. equals requires the exact class
 * and then defers to the inherited h; hashCode defers to i, and toString wraps the result of j.
 */
package app.firestore;

import com.google.firebase.Timestamp;

import ma.s_2;

/**
 * A mutation that is only used in Transactions; applying it to a document is not supported.
 */
public final class VerifyMutation extends e_2 {

    public VerifyMutation(ma.l_2 key, k_2 precondition) {
        super(key, precondition);
    }

    @Override
    public c_2 a(s_2 document, c_2 baseDocument, Timestamp localWriteTime) {
        throw qa.b_2.a("VerifyMutation should only be used in Transactions.");
    }

    @Override
    public void b(s_2 document, h_2 mutationResult) {
        throw qa.b_2.a("VerifyMutation should only be used in Transactions.");
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || VerifyMutation.class != o.getClass()) {
            return false;
        }
        VerifyMutation that = (VerifyMutation) o;
        return h(that);
    }

    @Override
    public int hashCode() {
        return i();
    }

    @Override
    public String toString() {
        return "VerifyMutation{" + j() + "}";
    }
}
