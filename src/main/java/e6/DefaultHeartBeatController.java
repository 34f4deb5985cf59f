/*
 * Records heartbeats, each a timestamp paired with the current user agent, and later drains them
 * into a compressed header string. getComponent registers the class for dependency injection. Its
 * factory calls create, which reads the context, the app's persistence key, the HeartBeatConsumer
 * set, a UserAgentPublisher provider and a background executor. registerHeartBeat and
 * getHeartBeatsHeader both do their storage work in executor tasks while holding a lock on the
 * controller, so a store and a drain do not overlap. While the device user is locked, neither
 * method touches storage.
 */
package e6;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import d4.Task;
import d4.Tasks;

import f5.FirebaseApp;

import f6.Provider;

import h5.Background;

import i5.Component;
import i5.ComponentContainer;
import i5.Dependency;
import i5.Qualified;

import l6.UserAgentPublisher;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class DefaultHeartBeatController implements HeartBeatController, HeartBeatInfo {
   private final Provider heartbeatStore;
   private final Set heartbeatSources;
   private final Executor executor;
   private final Provider userAgentProvider;
   private final Context context;

   private DefaultHeartBeatController(Context context, String persistenceKey, Set heartbeatSources, Provider userAgentProvider, Executor executor) {
      // Each get on this provider constructs a new HeartBeatInfoStorage for the persistence key,
      // and both callers invoke it inside executor tasks.
      this((Provider)(() -> {
         return createStore(context, persistenceKey);
      }), heartbeatSources, executor, userAgentProvider, context);
   }

   DefaultHeartBeatController(Provider heartbeatStore, Set heartbeatSources, Executor executor, Provider userAgentProvider, Context context) {
      this.heartbeatStore = heartbeatStore;
      this.heartbeatSources = heartbeatSources;
      this.executor = executor;
      this.userAgentProvider = userAgentProvider;
      this.context = context;
   }

   public static Component getComponent() {
      // The executor dependency is the Executor qualified with Background, and create must look it
      // up with this same Qualified key.
      Qualified blockingExecutor = Qualified.qualified(Background.class, Executor.class);
      return Component.builder(DefaultHeartBeatController.class, new Class[]{HeartBeatController.class, HeartBeatInfo.class}).add(Dependency.required(Context.class)).add(Dependency.required(FirebaseApp.class)).add(Dependency.setOf(HeartBeatConsumer.class)).add(Dependency.requiredProvider(UserAgentPublisher.class)).add(Dependency.required(blockingExecutor)).factory((container) -> {
         return create(blockingExecutor, container);
      }).build();
   }

   private static DefaultHeartBeatController create(Qualified blockingExecutor, ComponentContainer container) {
      Context applicationContext = (Context)container.get(Context.class);
      String persistenceKey = ((FirebaseApp)container.get(FirebaseApp.class)).getPersistenceKey();
      Set heartbeatSources = container.setOf(HeartBeatConsumer.class);
      Provider userAgentProvider = container.getProvider(UserAgentPublisher.class);
      Executor executor = (Executor)container.get(blockingExecutor);
      return new DefaultHeartBeatController(applicationContext, persistenceKey, heartbeatSources, userAgentProvider, executor);
   }

   @Override
   public Task getHeartBeatsHeader() {
      // A locked user gets an empty header at once, and no heartbeats are read or deleted.
      if (!UserManagerCompat.isUserUnlocked(this.context)) {
         return Tasks.forResult("");
      } else {
         return Tasks.call(this.executor, () -> {
            // Inside the lambda, this is the controller, so this lock is the same one
            // registerHeartBeat takes.
            synchronized(this) {
               HeartBeatInfoStorage store = (HeartBeatInfoStorage)this.heartbeatStore.get();
               List heartbeats = store.getAllHeartBeats();
               // Heartbeats are cleared right after they are read and before the payload is built,
               // so a later call only sees heartbeats stored after this one.
               store.deleteAllHeartBeats();
               JSONArray heartbeatsArray = new JSONArray();

               for(int i = 0; i < heartbeats.size(); ++i) {
                  HeartBeatResult heartbeatResult = (HeartBeatResult)heartbeats.get(i);
                  JSONObject singleDateJson = new JSONObject();
                  singleDateJson.put("agent", heartbeatResult.getUserAgent());
                  singleDateJson.put("dates", new JSONArray(heartbeatResult.getUsedDates()));
                  heartbeatsArray.put(singleDateJson);
               }

               // The payload has the shape
               // {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}.
               JSONObject jsonPayload = new JSONObject();
               jsonPayload.put("heartbeats", heartbeatsArray);
               jsonPayload.put("version", "2");
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               // Flags 11: URL-safe Base64 without padding or line wraps
               try (Base64OutputStream base64Stream = new Base64OutputStream(out, 11);
                    OutputStream gzipStream = new GZIPOutputStream(base64Stream)) {
                  // Bytes flow from the JSON text through gzip and Base64 into out. Closing the
                  // streams in reverse order finishes the gzip trailer first and then flushes the
                  // last Base64 characters.
                  gzipStream.write(jsonPayload.toString().getBytes("UTF-8"));
               }
               // out is read only after the try block, because the final gzip and Base64 bytes are
               // written when the streams close.
               return out.toString("UTF-8");
            }
         });
      }
   }

   public Task registerHeartBeat() {
      // With no HeartBeatConsumer registered, or while the user is locked, nothing is stored and
      // the task completes with null. Otherwise the executor stores the current time with the user
      // agent fetched at that moment.
      return this.heartbeatSources.size() <= 0 ? Tasks.forResult((Object)null) : (!UserManagerCompat.isUserUnlocked(this.context) ? Tasks.forResult((Object)null) : Tasks.call(this.executor, () -> {
         synchronized(this) {
            ((HeartBeatInfoStorage)this.heartbeatStore.get()).storeHeartBeat(System.currentTimeMillis(), ((UserAgentPublisher)this.userAgentProvider.get()).getUserAgent());
            return null;
         }
      }));
   }

   private static HeartBeatInfoStorage createStore(Context context, String persistenceKey) {
      return new HeartBeatInfoStorage(context, persistenceKey);
   }
}
