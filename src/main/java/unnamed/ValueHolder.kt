/*
 * The integer type tag given at construction, together with the object kept in value, decides what
 * a ValueHolder does, and each method casts value to the type it needs, so a method is usable only
 * on a holder built for that role. The roles include AES-GCM encryption with an Android Keystore
 * key, keystore lookup and key creation, keyset and key-data building, protobuf field writing,
 * service-connection tracking, list range notifications, nested-scroll flings, emoji key listeners
 * and a state flow of counters. The byte constructor builds shared defaults by tag, and the
 * companion creates them once as singletons. Some holders nest another holder in value, and the
 * emoji methods unwrap that two-level shape.
 */
package unnamed

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.Log
import android.widget.TextView
import android.view.ViewConfiguration
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.util.Preconditions
import androidx.core.view.ViewConfigurationCompat
import androidx.core.widget.NestedScrollView
import androidx.emoji2.text.EmojiCompat
import androidx.emoji2.viewsintegration.EmojiTextViewHelper
import androidx.profileinstaller.ProfileInstallReceiver
import com.google.android.gms.common.internal.RootTelemetryConfiguration
import com.google.android.gms.common.wrappers.Wrappers
import java.io.IOException
import java.nio.charset.Charset
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.KeyStoreException
import java.security.NoSuchAlgorithmException
import java.security.ProviderException
import java.security.SecureRandom
import java.security.UnrecoverableKeyException
import java.util.Arrays
import java.util.Collections
import java.util.HashMap
import java.util.NoSuchElementException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReadWriteLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * The type tag is fixed, but value may be replaced later, as containsKeyAlias does when it reloads
 * the keystore; get returns value itself for every tag except 13.
 */
class ValueHolder(@JvmField val type: Int, @JvmField var value: Any?) : IntPairCallback, ValueSupplier, ProfileCallback, FloatSource, ConnectionProgressReportCallbacks {

  /**
   * Leaves value null whatever the char; getInstance uses this form with tag 0.
   */
  constructor(type: Int, char: Char) : this(type, null)

  /**
   * Tag 12 wraps a GmsClient, which onReportServiceBinding reads back.
   */
  constructor(client: GmsClient) : this(12, value = client)

  /**
   * Tag 20 keeps the key manager for newKeyData; the primitive class must be a key of the
   * manager's primitiveFactories map, or Void, otherwise construction fails with
   * IllegalArgumentException.
   */
  constructor(manager: InternalKeyManager, primitive: Class<*>) : this(20, manager) {
    if (!(manager.primitiveFactories as Map<Any?, Any?>).keys.contains(primitive) && Void::class.java != primitive) {
      throw IllegalArgumentException(
        "Given internalKeyMananger " + manager.toString() + " does not support primitive class " + primitive.name
      )
    }
  }

  /**
   * Kind 15 stores an EditTextHelperImpl directly, and any other kind stores a nested holder built
   * with kind 15; wrapKeyListener and setEnabled unwrap this two-level shape.
   */
  constructor(editText: AppCompatEditText, kind: Int) : this(
    kind,
    when (kind) {
      15 -> EditTextHelperImpl(editText)
      else -> ValueHolder(editText, 15)
    }
  )

  /**
   * Tag 1 wraps a ProtoOutput and sets itself as the output's wrapper, which writeGroup and
   * writeMessage hand to the schema as the writer.
   */
  constructor(output: ProtoOutput) : this(1, output) {
    ProtoUtil.checkNotNull(output, "output")
    output.wrapper = this
  }

  /**
   * Tag 8 holds the keystore key under the alias, loaded with no password; a missing alias makes
   * getKey return null, which becomes InvalidKeyException.
   */
  @Throws(InvalidKeyException::class, KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableKeyException::class)
  constructor(keyId: String, store: KeyStore) : this(8, store.getKey(keyId, null) as SecretKey?) {
    if (value == null) {
      throw InvalidKeyException("Keystore cannot load the key with ID: " + keyId)
    }
  }

  /**
   * Tag 24 keeps an empty copy-on-write list; the runnable is not stored.
   */
  constructor(host: Runnable) : this(24, CopyOnWriteArrayList<Any>()) {
    HashMap<Any, Any>()
  }

  /**
   * Tag 16 wraps an emoji helper created for the given text view.
   */
  constructor(view: TextView) : this(16, EmojiTextViewHelper(view))

  /**
   * Tag 26 holds a state flow whose value starts as an IntArray of size zeros, the counters that
   * incrementIndices raises and collectWithContinuation emits.
   */
  constructor(size: Int) : this(26, MutableStateFlow<Any?>(IntArray(size)))

  /**
   * Fills value by tag: 3 gets a composite message-info factory, 9 a loaded Android keystore, 14
   * an async main-thread handler and 17 null, and any other tag gets a concurrent map like the one
   * bindService and unbindService use.
   */
  constructor(type: Int, b: Byte) : this(type, null) {
    when (type) {
      3 -> {
        // The descriptor-based factory is looked up by reflection, and any failure, such as a
        // missing class or method, falls back to DEFAULT_FACTORY.
        val factory: MessageInfoFactory = try {
          Class.forName("com.google.crypto.tink.shaded.protobuf.DescriptorMessageInfoFactory")
            .getDeclaredMethod("getInstance").invoke(null) as MessageInfoFactory
        } catch (e: Exception) {
          DEFAULT_FACTORY
        }
        // The generated-message factory is placed first in the composite's list, followed by the
        // one found above.
        val factories = arrayOf<MessageInfoFactory>(InfoFactory.GENERATED, factory)
        val composite = CompositeInfoFactory()
        composite.factories = factories
        val charset: Charset = ProtoUtil.UTF_8
        value = composite
      }
      9 -> {
        // load(null) initialises the Android keystore without a stream; checked errors are
        // rethrown unchecked, so a broken keystore fails at construction.
        val instance: KeyStore = try {
          val store = KeyStore.getInstance("AndroidKeyStore")
          store.load(null)
          store
        } catch (e: GeneralSecurityException) {
          throw IllegalStateException(e)
        } catch (e: IOException) {
          throw IllegalStateException(e)
        }
        value = instance
      }
      // Messages posted through this handler are asynchronous, so synchronization barriers in the
      // main looper do not hold them back.
      14 -> value = Handler.createAsync(Looper.getMainLooper())
      17 -> value = null
      else -> value = ConcurrentHashMap<Any, Any>()
    }
  }

  /**
   * The four range callbacks expect value to be a RangeCallbackAdapter and forward positions and
   * counts unchanged to its target.
   */
  override fun onInserted(position: Int, count: Int) {
    (this.value as RangeCallbackAdapter).target.notifyItemRangeInserted(position, count)
  }

  override fun onRemoved(position: Int, count: Int) {
    (this.value as RangeCallbackAdapter).target.notifyItemRangeRemoved(position, count)
  }

  /**
   * A zero velocity returns false and leaves the view alone; otherwise the running scroll stops
   * first and the velocity is truncated toward zero, e.g. 150.9f flings at 150.
   */
  override fun flingScroll(velocity: Float): Boolean {
    if (velocity == 0.0f) return false
    stopScroll()
    (this.value as NestedScrollView).fling(velocity.toInt())
    return true
  }

  override fun logCompressedProfile() {
    Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
  }

  /**
   * Code 9 and unknown codes map to an empty name; codes 6, 7 and 8 are logged as errors with data
   * as the throwable, the rest as debug, and then the code is set as the receiver's result.
   */
  override fun onInstallResult(code: Int, data: Any?) {
    val name = when (code) {
      1 -> "RESULT_INSTALL_SUCCESS"
      2 -> "RESULT_ALREADY_INSTALLED"
      3 -> "RESULT_UNSUPPORTED_ART_VERSION"
      4 -> "RESULT_NOT_WRITABLE"
      5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
      6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
      7 -> "RESULT_IO_EXCEPTION"
      8 -> "RESULT_PARSE_EXCEPTION"
      10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
      11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
      else -> ""
    }
    if (code != 6 && code != 7 && code != 8) Log.d("ProfileInstaller", name)
    else Log.e("ProfileInstaller", name, data as Throwable?)
    (this.value as ProfileInstallReceiver).setResultCode(code)
  }

  override fun onMoved(fromPosition: Int, toPosition: Int) {
    (this.value as RangeCallbackAdapter).target.notifyItemMoved(fromPosition, toPosition)
  }

  override fun onChanged(position: Int, count: Int) {
    (this.value as RangeCallbackAdapter).target.notifyItemRangeChanged(position, count)
  }

  /**
   * Tag 13 builds a new ContextFactory on every call from the Context inside the nested holder,
   * two SchedulerClock instances and the number 5.
   */
  override fun get(): Any? {
    return when (type) {
      13 -> {
        val context = (value as ValueHolder).value as Context
        val wallClock = SchedulerClock(19)
        val uptimeClock = SchedulerClock(17)
        ContextFactory(context, wallClock, uptimeClock, 5)
      }
      else -> value
    }
  }

  override fun getVerticalScrollFactor(): Float {
    return -(value as NestedScrollView).let { ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(it.context), it.context) }
  }

  /**
   * Status code 0 counts as success and requests the client's remote service with its scopes; any
   * other code goes to the failure handler's listener, or is dropped when the client has no
   * handler.
   */
  override fun onReportServiceBinding(status: ConnectionStatus) {
    val success = if (status.statusCode == 0) 1 else 0
    val client = value as GmsClient
    if (success != 0) {
      client.getRemoteService(null, client.scopes)
      return
    }
    val helper = client.failureHandler
    if (helper != null) {
      (helper.listener as FailureListener).onConnectionFailed(status)
    }
  }

  override fun stopScroll() {
    // A zero-velocity fling replaces the running scroll animation, which then ends at once.
    (value as NestedScrollView).fling(0)
  }

  /**
   * Non-null items compare by key and two nulls count as equal, while exactly one null raises
   * AssertionError, where sameContent would return false instead.
   */
  fun assertSameContent(oldPosition: Int, newPosition: Int): Boolean {
    val diff = value as DiffTask
    val oldItem = diff.oldItems.get(oldPosition)
    val newItem = diff.newItems.get(newPosition)
    return if (oldItem != null && newItem != null) {
      val callback = diff.host.config
      (oldItem as ListItem).key == (newItem as ListItem).key
    } else if (oldItem == null && newItem == null) {
      true
    } else {
      throw AssertionError()
    }
  }

  fun sameContent(oldPosition: Int, newPosition: Int): Boolean {
    val diff = (value as DiffTask)
    val oldItem = diff.oldItems.get(oldPosition)
    val newItem = diff.newItems.get(newPosition)
    return if (oldItem != null && newItem != null) {
      val callback = diff.host.config
      (oldItem as ListItem).key == (newItem as ListItem).key
    } else oldItem == null && newItem == null
  }

  /**
   * A state flow never completes, so this suspends until it is cancelled or the collector throws.
   */
  suspend fun collectWithContinuation(collector: FlowCollector<Any?>) {
    (value as MutableStateFlow<Any?>).collect(collector)
  }

  /**
   * Retries once after a ProviderException or any other GeneralSecurityException, following a
   * random pause of 0 to 99 ms; an error from the second attempt reaches the caller.
   */
  @Throws(GeneralSecurityException::class)
  fun decryptWithRetry(ciphertext: ByteArray, associatedData: ByteArray): ByteArray? {
    return try {
      decrypt(ciphertext, associatedData)
    } catch (e: ProviderException) {
      Log.w("d30", "encountered a potentially transient KeyStore error, will wait and retry", e)
      try {
        // An interrupt cuts the pause short and is swallowed, so the retry still runs.
        Thread.sleep((Math.random() * 100.0).toInt().toLong())
      } catch (ignored: InterruptedException) {
      }
      decrypt(ciphertext, associatedData)
    } catch (e: GeneralSecurityException) {
      Log.w("d30", "encountered a potentially transient KeyStore error, will wait and retry", e)
      try {
        Thread.sleep((Math.random() * 100.0).toInt().toLong())
      } catch (ignored: InterruptedException) {
      }
      decrypt(ciphertext, associatedData)
    }
  }

  // Input layout: 12-byte IV followed by ciphertext and 16-byte tag.
  @Throws(GeneralSecurityException::class)
  fun decrypt(ciphertext: ByteArray, associatedData: ByteArray): ByteArray? {
    // 28 bytes is the IV plus the tag, so the shortest accepted input holds an empty plaintext;
    // e.g. 40 bytes decrypt to 12.
    if (ciphertext.size >= 28) {
      // The tag is 128 bits, and the IV is read from the first 12 bytes of the input.
      val spec = GCMParameterSpec(128, ciphertext, 0, 12)
      val cipher = Cipher.getInstance("AES/GCM/NoPadding")
      cipher.init(
        Cipher.DECRYPT_MODE,
        value as SecretKey,
        spec
      )
      cipher.updateAAD(associatedData)
      // Everything after the IV is decrypted and checked; a wrong key, tag or associated data
      // makes doFinal throw AEADBadTagException.
      return cipher.doFinal(ciphertext, 12, ciphertext.size - 12)
    }
    MultiHandler.throwGeneralSecurity("ciphertext too short")
    return null
  }

  @Throws(GeneralSecurityException::class)
  fun encrypt(plaintext: ByteArray, associatedData: ByteArray): ByteArray? {
    // 2147483619 is Int.MAX_VALUE minus 28, so plaintext.size + 28 cannot overflow.
    if (plaintext.size <= 2147483619) {
      // The output holds 12 + n + 16 bytes, e.g. 38 for 10 bytes of plaintext.
      val ciphertext = ByteArray(plaintext.size + 28)
      val cipher = Cipher.getInstance("AES/GCM/NoPadding")
      // No IV is passed, so the provider generates a fresh random one, which is copied out of
      // cipher.iv after encryption.
      cipher.init(Cipher.ENCRYPT_MODE, value as SecretKey)
      cipher.updateAAD(associatedData)
      // Ciphertext and tag are written from offset 12, leaving room for the IV copied in
      // afterwards.
      cipher.doFinal(plaintext, 0, plaintext.size, ciphertext, 12)
      System.arraycopy(cipher.iv, 0, ciphertext, 0, 12)
      return ciphertext
    }
    MultiHandler.throwGeneralSecurity("plaintext too long")
    return null
  }

  /**
   * Called on a tag-9 keystore holder, this builds a tag-8 holder for the alias with its prefix
   * stripped, then encrypts and decrypts 10 random bytes with empty associated data and returns
   * the holder only if the round trip matches.
   */
  @Synchronized
  @Throws(GeneralSecurityException::class)
  fun createKeyStoreCipher(keyId: String): ValueHolder {
    val encryptedKey = ValueHolder(KeystoreUris.stripPrefix(keyId), value as KeyStore)
    val message = ByteArray(10)
    (RandomSource.LOCAL.get() as SecureRandom).nextBytes(message)
    val associatedData = ByteArray(0)
    // Encryption gets the same single retry, after a 0 to 99 ms pause, as decryptWithRetry.
    val ciphertext: ByteArray? = try {
      encryptedKey.encrypt(message, associatedData)
    } catch (e: ProviderException) {
      Log.w("d30", "encountered a potentially transient KeyStore error, will wait and retry", e)
      try {
        Thread.sleep((Math.random() * 100.0).toInt().toLong())
      } catch (ignored: InterruptedException) {
      }
      encryptedKey.encrypt(message, associatedData)
    } catch (e: GeneralSecurityException) {
      Log.w("d30", "encountered a potentially transient KeyStore error, will wait and retry", e)
      try {
        Thread.sleep((Math.random() * 100.0).toInt().toLong())
      } catch (ignored: InterruptedException) {
      }
      encryptedKey.encrypt(message, associatedData)
    }
    // A round trip that does not restore the message raises KeyStoreException, and the key holder
    // is not returned.
    if (!Arrays.equals(message, encryptedKey.decryptWithRetry(ciphertext!!, associatedData))) {
      throw KeyStoreException(
        "cannot use Android Keystore: encryption/decryption of non-empty message and empty " +
          "aad returns an incorrect result"
      )
    }
    return encryptedKey
  }

  /**
   * Raises AssertionError when either position holds no item, and returns nothing otherwise.
   */
  fun checkPair(oldPosition: Int, newPosition: Int) {
    val diff = value as DiffTask
    val oldItem = diff.oldItems.get(oldPosition)
    val newItem = diff.newItems.get(newPosition)
    if (oldItem == null || newItem == null) {
      throw AssertionError()
    }
    val callback = diff.host.config
  }

  /**
   * A NumberKeyListener is returned unchanged; any other input first needs value to be a nested
   * holder around an EditTextHelperImpl, then null stays null, an existing EmojiKeyWrapper is
   * reused, and any other listener is wrapped once.
   */
  fun wrapKeyListener(listener: KeyListener?): KeyListener? = when {
    listener !is NumberKeyListener -> {
      (value as ValueHolder).value as EditTextHelperImpl
      when (listener) {
        is EmojiKeyWrapper -> listener
        null -> null
        is NumberKeyListener -> listener
        else -> EmojiKeyWrapper(listener)
      }
    }

    else -> listener
  }

  /**
   * Builds the keyset from the builder in value, and an empty keyset raises
   * GeneralSecurityException instead of becoming a handle.
   */
  @Synchronized
  @Throws(GeneralSecurityException::class)
  fun getKeysetHandle(): KeysetHandleView {
    val keyset: KeysetProto = (value as KeysetBuilder).build() as KeysetProto
    return if (keyset.keyCount() > 0) KeysetHandleView(keyset) else throw GeneralSecurityException("empty keyset")
  }

  @Synchronized
  @Throws(GeneralSecurityException::class)
  fun containsKeyAlias(keyId: String): Boolean {
    val alias = KeystoreUris.stripPrefix(keyId)
    return try {
      (this.value as KeyStore).containsAlias(alias)
    } catch (e: NullPointerException) {
      Log.w("d30", "Keystore is temporarily unavailable, wait 20ms, reinitialize Keystore and try again.")
      try {
        Thread.sleep(20)
        value = KeyStore.getInstance("AndroidKeyStore")
        (this.value as KeyStore).load(null as KeyStore.LoadStoreParameter?)
      } catch (e: IOException) {
        throw GeneralSecurityException(e);
      } catch (ignored: InterruptedException) {
      }
      (this.value as KeyStore).containsAlias(alias)
    }
  }

  /**
   * Adds one to each counter whose index is in the set and ignores indices outside the array, e.g.
   * counts [0,2,5] with set {1,7} become [0,3,5]. Each attempt builds a new array and retries
   * compareAndSet until no other writer has changed the value in between, and an empty set skips
   * the update.
   */
  fun incrementIndices(set: Set<Int?>) {
    if (set.isNotEmpty()) {
      val mutex = (value as MutableStateFlow<Any?>)
      do {
        var old: Any? = mutex.value
        val oldCounts = old as IntArray
        val newCounts = IntArray(oldCounts.size)

        for (i in oldCounts.indices) {
          newCounts[i] = if (set.contains(i)) oldCounts[i] + 1 else oldCounts[i]
        }
        // compareAndSet takes a null old value as it is; the flow maps it to its own marker.
      } while (!mutex.compareAndSet(old, newCounts))
    }
  }

  /**
   * Scans the keys of the builder's current keyset for the id; the monitor is reentrant, so newKey
   * can call this while holding it.
   */
  fun hasKeyId(keyId: Int): Boolean {
    synchronized(this) {
      for (key in Collections.unmodifiableList(((value as KeysetBuilder).instance as KeysetProto).keyList())) {
        if ((key as KeysetKey).keyId() == keyId) return true
      }
      return false
    }
  }

  @Throws(GeneralSecurityException::class)
  fun newKey(template: KeyTemplateProto): KeysetKey {
    synchronized(this) {
      val keyData = KeyRegistry.newKeyData(template)
      val keyId = synchronized(this) {
        var id = nextNonZeroRandomInt()
        while (hasKeyId(id)) {
          id = nextNonZeroRandomInt()
        }
        id
      }
      val prefix = template.getOutputPrefix()
      // An unknown prefix type falls back to TINK, and any other prefix is kept.
      val outputPrefix = if (prefix == PrefixType.UNKNOWN_PREFIX) PrefixType.TINK else prefix
      val builder = KeysetKey.newBuilder()
      builder.copyOnWrite()
      KeysetKey.setKeyData(builder.instance as KeysetKey, keyData)
      builder.copyOnWrite()
      KeysetKey.setKeyId(builder.instance as KeysetKey, keyId)
      builder.copyOnWrite()
      KeysetKey.setEnabledStatus(builder.instance as KeysetKey)
      builder.copyOnWrite()
      KeysetKey.setOutputPrefixType(builder.instance as KeysetKey, outputPrefix)
      return builder.build() as KeysetKey
    }
  }

  /**
   * The manager's key factory parses, validates and creates the key, which is packed with the
   * manager's type URL, its serialized bytes and a symmetric material type; a malformed format
   * surfaces as GeneralSecurityException.
   */
  @Throws(GeneralSecurityException::class)
  fun newKeyData(format: ByteSequence): KeyDataProto {
    val manager = value as InternalKeyManager
    try {
      val factory = manager.keyFactory()
      val parsed = factory.parseKeyFormat(format)
      factory.validateKeyFormat(parsed)
      val key = factory.createKey(parsed) as MessageBase
      val builder = KeyDataProto.newBuilder()
      val typeUrl = manager.getKeyType()
      builder.copyOnWrite()
      KeyDataProto.setTypeUrl(builder.instance as KeyDataProto, typeUrl)
      val serialized: ByteArraySequence
      try {
        val size = key.getSerializedSize()
        val bytes = ByteArray(size)
        // The buffer is sized exactly to getSerializedSize, so space left after writeTo means the
        // computed size and the written bytes disagree.
        val output = ProtoOutput(size, bytes)
        key.writeTo(output)
        if (output.limit - output.position != 0) {
          throw IllegalStateException("Did not write as much data as expected.")
        }
        serialized = ByteArraySequence(bytes)
      } catch (e: IOException) {
        throw RuntimeException(key.serializingExceptionMessage("ByteString"), e)
      }
      builder.copyOnWrite()
      KeyDataProto.setValue(builder.instance as KeyDataProto, serialized)
      builder.copyOnWrite()
      KeyDataProto.setKeyMaterialType(builder.instance as KeyDataProto, KeyMaterialKind.SYMMETRIC)
      return builder.build() as KeyDataProto
    } catch (e: InvalidProtoException) {
      throw GeneralSecurityException("Unexpected proto", e)
    }
  }

  /**
   * Setting the current state again does nothing. A real change first unregisters any pending
   * EmojiCompat init callback, and enabling then refreshes the text view with the current load
   * state.
   */
  fun setEnabled(enabled: Boolean) {
    val filter = ((value as ValueHolder).value as EditTextHelperImpl).filter as EmojiFilter
    if (filter.enabled != enabled) {
      if (filter.initCallback != null) {
        val loader = EmojiCompat.get()
        val callback = filter.initCallback
        Preconditions.checkNotNull(callback, "initCallback cannot be null")
        loader.unregisterInitCallback(callback)
      }
      filter.enabled = enabled
      if (enabled) {
        EmojiFilter.refresh(filter.textView, EmojiCompat.get().getLoadState())
      }
    }
  }

  /**
   * A tracked connection is unbound through the connection stored for it and removed from the map
   * even if unbinding fails; exempt or untracked connections are unbound directly. Both paths
   * ignore IllegalArgumentException, IllegalStateException and NoSuchElementException, so a second
   * unbind does not throw.
   */
  fun unbindService(context: Context, connection: ServiceConnection) {
    val connections = value as ConcurrentHashMap<ServiceConnection, ServiceConnection>
    if (connection !is ExemptConnection && connections.containsKey(connection)) {
      try {
        val bound = connections.get(connection) as ServiceConnection
        try {
          context.unbindService(bound)
        } catch (e: IllegalArgumentException) {
        } catch (e: IllegalStateException) {
        } catch (e: NoSuchElementException) {
        }
      } finally {
        connections.remove(connection)
      }
      return
    }
    try {
      context.unbindService(connection)
    } catch (e: IllegalArgumentException) {
    } catch (e: IllegalStateException) {
    } catch (e: NoSuchElementException) {
    }
  }

  /**
   * Writes a length-delimited field: the tag with wire type 2, the byte count as a varint, then
   * the bytes from the sequence's offset.
   */
  fun writeBytes(fieldNumber: Int, payload: ByteSequence) {
    val output = value as ProtoOutput
    output.writeTag(fieldNumber, 2)
    output.writeUInt32NoTag(payload.size())
    val bytes = payload as ByteArraySequence
    output.write(bytes.bytes, bytes.offset(), bytes.size())
  }

  /**
   * A group has no length prefix and is bracketed by a start tag of wire type 3 and an end tag of
   * wire type 4 with the same field number.
   */
  fun writeGroup(fieldNumber: Int, payload: Any?, schema: MessageSchema) {
    val output = value as ProtoOutput
    val message = payload as MessageBase
    output.writeTag(fieldNumber, 3)
    schema.writeTo(message, output.wrapper)
    output.writeTag(fieldNumber, 4)
  }

  /**
   * A message field needs its length before its body, so the size comes from the schema once and
   * is cached in memoizedSerializedSize, where -1 marks it as not yet computed.
   */
  fun writeMessage(fieldNumber: Int, payload: Any?, schema: MessageSchema) {
    val output = value as ProtoOutput
    val message = payload as MessageBase
    output.writeTag(fieldNumber, 2)
    val generated = message as GeneratedMessage
    var memoizedSerializedSize = generated.memoizedSerializedSize
    if (memoizedSerializedSize == -1) {
      memoizedSerializedSize = schema.getSerializedSize(message)
      generated.memoizedSerializedSize = memoizedSerializedSize
    }
    output.writeUInt32NoTag(memoizedSerializedSize)
    schema.writeTo(message, output.wrapper)
  }

  /**
   * Returns false for a package flagged as stopped, and an unknown package skips that check. A
   * non-exempt connection is recorded before binding and removed if the bind returns false or
   * throws; if an entry already exists under an equal but different object, a warning is logged
   * and the earlier entry kept.
   */
  fun bindService(context: Context, source: String, intent: Intent, connection: ServiceConnection, flags: Int, executor: Executor?): Boolean {
    val connections = value as ConcurrentHashMap<ServiceConnection, ServiceConnection>
    val component: ComponentName? = intent.component
    if (component != null) {
      val packageName = component.packageName
      "com.google.android.gms" == packageName
      try {
        if ((Wrappers.packageManager(context).getApplicationInfo(packageName, 0).flags and ApplicationInfo.FLAG_STOPPED) != 0) {
          Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.")
          return false
        }
      } catch (e: PackageManager.NameNotFoundException) {
      }
    }
    var bindService: Boolean
    if (connection !is ExemptConnection) {
      val existing = connections.putIfAbsent(connection, connection)
      if (existing != null && connection !== existing) {
        Log.w(
          "ConnectionTracker",
          String.format(
            "Duplicate binding with the same ServiceConnection: %s, %s, %s.", connection, source,
            intent.action
          )
        )
      }
      bindService = try {
        // The executor overload exists from Android Q on; older versions and a null executor use
        // the overload without an executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && executor != null) {
          context.bindService(intent, flags, executor, connection)
        } else {
          context.bindService(intent, connection, flags)
        }
      } catch (e: Throwable) {
        connections.remove(connection, connection)
        throw e
      }
      if (!bindService) {
        connections.remove(connection, connection)
        return false
      }
    } else {
      bindService = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && executor != null)
        context.bindService(intent, flags, executor, connection)
      else context.bindService(intent, connection, flags)
    }
    return bindService
  }

  companion object {
    @JvmField
    val EMPTY_OPTIONS = RootTelemetryConfiguration(0, false, false, 0, 0)

    const val DEFAULT_TYPE = 0

    /**
     * Volatile so the double-checked locking in obtainSharedInstance publishes a fully built
     * holder.
     */
    @Volatile
    @JvmField
    var sharedInstance: ValueHolder? = null

    /**
     * Guarded by the class monitor in getInstance, not by volatile.
     */
    @JvmField
    var safeInstance: ValueHolder? = null

    @JvmField
    val DEFAULT_FACTORY: InfoFactory = InfoFactory(1)

    @JvmField
    val lock: Any = Object()

    /**
     * Creates the tag-0 holder, whose value is null, once under the class lock.
     */
    @JvmStatic
    fun getInstance(): ValueHolder {
      synchronized(ValueHolder::class.java) {
        if (safeInstance == null) {
          safeInstance = ValueHolder(0, '\u0000')
        }
        return safeInstance!!
      }
    }

    /**
     * Creates the tag-2 holder once, which holds a fresh ConcurrentHashMap, the map that
     * bindService and unbindService use.
     */
    @JvmStatic
    fun obtainSharedInstance(): ValueHolder {
      if (sharedInstance == null) {
        synchronized(lock) {
          if (sharedInstance == null) {
            sharedInstance = ValueHolder(2, 0.toByte())
          }
        }
      }
      return sharedInstance!!
    }

    /**
     * A new tag-9 holder loads the keystore for the alias check, and a missing alias gets a
     * 256-bit AES key for GCM without padding, usable to encrypt and decrypt.
     */
    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun createKeyIfAbsent(keyId: String) {
      // An existing alias makes this fail through throwIllegalArgumentMessage rather than replacing the key.
      if (!ValueHolder(9, 0.toByte()).containsKeyAlias(keyId)) {
        val alias = KeystoreUris.stripPrefix(keyId)
        val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
        generator.init(
          KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT).setKeySize(256).setBlockModes(*arrayOf("GCM"))
            .setEncryptionPaddings(*arrayOf("NoPadding"))
            .build()
        )
        generator.generateKey()
        return
      }
      MultiHandler.throwIllegalArgumentMessage(
        "cannot generate a new key " + keyId + " because it already exists; please delete it with deleteKey() and try again"
      )
    }

    /**
     * Masking the top byte with 0x7f keeps the result positive, in 1 to 2147483647, and zero is
     * redrawn; e.g. bytes 0x80 0x00 0x00 0x01 give 1.
     */
    @JvmStatic
    fun nextNonZeroRandomInt(): Int {
      val secureRandom = SecureRandom()
      val result = ByteArray(4)
      while (true) {
        secureRandom.nextBytes(result)
        val candidate = ((result[0].toInt() and 0x7f) shl 24) or
                ((result[1].toInt() and 0xff) shl 16) or
                ((result[2].toInt() and 0xff) shl 8) or
                (result[3].toInt() and 0xff)
        if (candidate != 0) {
          return candidate
        }
      }
    }
  }
}
