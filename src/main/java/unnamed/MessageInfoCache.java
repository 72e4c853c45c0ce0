/*
 * Builds one MessageSchema per message class and caches it in a concurrent map shared through
 * INSTANCE. On a miss it rejects classes not derived from GeneratedMessage, asks the class's
 * default instance for its RawMessageInfo, and picks the schema kind from that info.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class MessageInfoCache {
  public static final MessageInfoCache INSTANCE = new MessageInfoCache();

  public final ConcurrentHashMap<Class<?>, MessageSchema> cache = new ConcurrentHashMap<>();

  public final MessageSchema getMessageInfo(final Class<?> clazz) {
    MessageSchema info = cache.get(clazz);
    if (info != null) {
      return info;
    }

    NetworkSettings defaultPool = ExecutorLogger.defaultInstance;
    SchemaFactory schemaFactory = SchemaUtil.factory;
    // Makes sure MemoryConstants is initialized.
    int memoryOffset = MemoryConstants.UNSET;

    if (!GeneratedMessage.class.isAssignableFrom(clazz))
    {
      ThrowHelper.throwIllegalArgumentMessage("Unsupported message type: " + clazz.getName());
      return null;
    }

      RawMessageInfo messageInfo;
      try {
        // 3 asks the default instance for its message info
        messageInfo = (RawMessageInfo) GeneratedMessage.getDefaultInstance(clazz.asSubclass(GeneratedMessage.class)).dynamicMethod(3);
      } catch (Exception e) {
        throw new RuntimeException("Unable to get message info for " + clazz.getName(), e);
      }

      // Flag bit 2 builds the schema from the message itself; otherwise a getSyntax() of 2 passes
      // a null pool (2 - 1 == 1), and any other value passes the default one.
      if ((messageInfo.flags & 2) == 2) {
        info = new GeneratedMessageSchema(schemaFactory, messageInfo.message);
      } else {
        info = SchemaBuilder.createSchema(messageInfo, schemaFactory, messageInfo.getSyntax() - 1 == 1 ? null : defaultPool);
      }

    // If threads race, the first stored schema wins and every caller gets that one.
    MessageSchema previous = cache.putIfAbsent(clazz, info);
    return previous != null ? previous : info;
  }
}
