/*
 * Round-trips text through MCrypt and checks that it comes back after trimming, first with
 * multi-byte characters and then from two pool threads at the same time. It also checks that
 * GsonUtil.parseList turns a JSON array into GameRoleBean objects in array order.
 */
package com.valrovan.sdk.util;

import static org.junit.Assert.assertEquals;

import com.valrovan.sdk.vo.GameRoleBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/** The fusion SDK's helpers that the jobs don't reach: MCrypt and GsonUtil's lists. */
public class SdkUtilTest {

    @Test
    public void mcryptReadsBackMultiByteText() throws Exception {
        // The result is trimmed before it is compared, so any trailing whitespace that decrypt
        // returns is ignored.
        assertEquals("角色一", MCrypt.decrypt(MCrypt.encrypt("角色一")).trim());
    }

    @Test
    public void mcryptFromTwoThreadsAtOnce() throws Exception {
        ExecutorService pool = Executors.newFixedThreadPool(2);
        List<Future<String>> runs = new ArrayList<>();
        for (String text : new String[]{"role one", "the second role"}) {
            // Each task makes 2000 round trips and returns the first result that differs from its
            // input, so a failure shows the garbled text rather than a bare flag. If every round
            // trip matches, it returns its own input.
            runs.add(pool.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    String back = MCrypt.decrypt(MCrypt.encrypt(text)).trim();
                    if (!back.equals(text)) {
                        return back;
                    }
                }
                return text;
            }));
        }
        // get blocks until that task ends, and any exception the task threw comes back wrapped in
        // ExecutionException.
        assertEquals("role one", runs.get(0).get());
        assertEquals("the second role", runs.get(1).get());
        pool.shutdown();
    }

    @Test
    public void gsonListHoldsTheClass() throws Exception {
        List<GameRoleBean> roles = GsonUtil.getInstance().parseList(GameRoleBean.class, "[{\"roleid\":\"r1\"},{\"roleid\":\"r2\"}]");
        // This reads r2 only if the elements keep the array's order and are real GameRoleBean
        // objects, since getRoleid is called on them.
        assertEquals("r2", roles.get(1).getRoleid());
    }
}
