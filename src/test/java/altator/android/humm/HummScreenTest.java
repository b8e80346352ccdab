package altator.android.humm;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import humm.android.api.OnActionFinishedListener;

import altator.android.humm.player.HummPlayerService;

import static org.robolectric.Shadows.shadowOf;

/** HummActivity of the signed-in demo user, bound to a real player service. */
public abstract class HummScreenTest extends ServerTest {
    ActivityController<HummActivity> controller;
    HummActivity a;
    HummPlayerService service;

    void bindPlayer() throws Exception {
        signIn("demo@humm.local", "demo1234");
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(HummPlayerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HummPlayerService.class), service.onBind(null));
    }

    void startHumm() throws Exception {
        bindPlayer();
        controller = Robolectric.buildActivity(HummActivity.class).setup();
        a = controller.get();
        settle();
    }

    <T extends Fragment> T show(T f) {
        a.replaceFragment(f);
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    Fragment current() {
        shadowOf(Looper.getMainLooper()).idle();
        return a.getSupportFragmentManager().findFragmentById(R.id.hummFragmentContainer);
    }

    /** Waits for the list's rows and gives the text of textId in each. */
    static List<String> rows(Fragment f, int listId, final int textId) throws Exception {
        final AdapterView<?> list = (AdapterView<?>) f.getView().findViewById(listId);
        await(() -> list.getAdapter().getCount() > 0);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The client's result for one call, or its exception. */
    static Object reply(Consumer<OnActionFinishedListener> call) throws Exception {
        final Object[] r = new Object[1];
        call.accept(new OnActionFinishedListener() {
            public void actionFinished(Object o) { r[0] = o; }

            public void onError(Exception e) { r[0] = e; }
        });
        await(() -> r[0] != null);
        return r[0];
    }

    static View row(AdapterView<?> list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    static void tap(Fragment f, int listId, int i) {
        AdapterView<?> list = (AdapterView<?>) f.getView().findViewById(listId);
        list.performItemClick(row(list, i), i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
