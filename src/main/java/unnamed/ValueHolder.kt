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
 * The meaning of value depends on type, and each method casts value to the kind it expects.
 * Calling a method on a holder built for a different type fails with ClassCastException.
 */
class ValueHolder(@JvmField val type: Int, @JvmField var value: Any?) : IntPairCallback, ValueSupplier, ProfileCallback, FloatSource, ScrollController {

  constructor(type: Int, char: Char) : this(type, null)

  constructor(d: GmsClient) : this(12, value = d)

  constructor(manager: InternalKeyManager, primitive: Class<*>) : this(20, manager) {
    // Void is accepted even when the manager registers no factory for it. Any other class must be
    // a key of primitiveFactories.
    if (!(manager.primitiveFactories as Map<Any?, Any?>).keys.contains(primitive) && Void::class.java != primitive) {
      throw IllegalArgumentException(
        "Given internalKeyMananger " + manager.toString() + " does not support primitive class " + primitive.name
      )
    }
  }

  constructor(f: AppCompatEditText, i1: Int) : this(
    i1,
    when (i1) {
      15 -> EditTextHelperImpl(f)
      else -> ValueHolder(f, 15)
    }
  )

  constructor(output: ProtoOutput) : this(1, output) {
    ProtoUtil.checkNotNull(output, "output")
    // The output keeps a back-reference to this holder. writeGroup and writeMessage pass
    // output.wrapper to the schema so nested messages are written through the same holder.
    output.wrapper = this
  }

  @Throws(InvalidKeyException::class, KeyStoreException::class, NoSuchAlgorithmException::class, UnrecoverableKeyException::class)
  constructor(s: String, store: KeyStore) : this(8, store.getKey(s, null) as SecretKey?) {
    // getKey returns null when the alias has no key, so this turns a missing alias into
    // InvalidKeyException.
    if (value == null) {
      throw InvalidKeyException("Keystore cannot load the key with ID: " + s)
    }
  }

  constructor(host: Runnable) : this(24, CopyOnWriteArrayList<Any>()) {
    HashMap<Any, Any>()
  }

  constructor(view: TextView) : this(16, EmojiTextViewHelper(view))

  constructor(size: Int) : this(26, MutableStateFlow<Any?>(IntArray(size)))

  constructor(type: Int, b: Byte) : this(type, null) {
    when (type) {
      3 -> {
        // If the reflective lookup fails with any Exception, DEFAULT_FACTORY is used instead.
        val factory: MessageInfoFactory = try {
          Class.forName("com.google.crypto.tink.shaded.protobuf.DescriptorMessageInfoFactory")
            .getDeclaredMethod("getInstance").invoke(null) as MessageInfoFactory
        } catch (e: Exception) {
          DEFAULT_FACTORY
        }
        val factories = arrayOf<MessageInfoFactory>(InfoFactory.GENERATED, factory)
        val composite = CompositeInfoFactory()
        composite.factories = factories
        val charset: Charset = ProtoUtil.UTF_8
        value = composite
      }
      9 -> {
        val instance: KeyStore = try {
          val store = KeyStore.getInstance("AndroidKeyStore")
          // A null load parameter opens the AndroidKeyStore. Any failure here becomes
          // IllegalStateException, so callers never see a checked exception.
          store.load(null)
          store
        } catch (e: GeneralSecurityException) {
          throw IllegalStateException(e)
        } catch (e: IOException) {
          throw IllegalStateException(e)
        }
        value = instance
      }
      14 -> value = Handler.createAsync(Looper.getMainLooper())
      17 -> value = null
      else -> value = ConcurrentHashMap<Any, Any>()
    }
  }

  override fun onFirstRange(i: Int, i1: Int) {
    (this.value as RangeCallbackAdapter).target.notifyItemRangeInserted(i, i1)
  }

  override fun onSecondRange(i: Int, i1: Int) {
    (this.value as RangeCallbackAdapter).target.notifyItemRangeRemoved(i, i1)
  }

  override fun flingScroll(f: Float): Boolean {
    // A zero velocity returns false and leaves any running scroll animation untouched.
    if (f == 0.0f) return false
    // The current animation is aborted before the new fling starts.
    stopScroll()
    (this.value as NestedScrollView).fling(f.toInt())
    return true
  }

  override fun logCompressedProfile() {
    Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
  }

  override fun onInstallResult(i: Int, o: Any?) {
    val s = when (i) {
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
    // Only codes 6, 7 and 8 are logged as errors, together with the throwable. Code 9 and unknown
    // codes log an empty string. Every code is still passed to the receiver.
    if (i != 6 && i != 7 && i != 8) Log.d("ProfileInstaller", s)
    else Log.e("ProfileInstaller", s, o as Throwable?)
    (this.value as ProfileInstallReceiver).setResultCode(i)
  }

  override fun onThirdRange(i: Int, i1: Int) {
    (this.value as RangeCallbackAdapter).target.notifyItemMoved(i, i1)
  }

  override fun onFourthRange(i: Int, i1: Int) {
    (this.value as RangeCallbackAdapter).target.notifyItemRangeChanged(i, i1)
  }

  override fun get(): Any? {
    return when (type) {
      13 -> {
        val d = (value as ValueHolder).value as Context
        val d1 = SchedulerClock(19)
        val d2 = SchedulerClock(17)
        // This builds a new ContextFactory on every call. It is never cached in value.
        ContextFactory(d, d1, d2, 5)
      }
      else -> value
    }
  }

  override fun getVerticalScrollFactor(): Float {
    // The factory is negated before it is returned.
    return -(value as NestedScrollView).let { ViewConfigurationCompat.getScaledVerticalScrollFactor(ViewConfiguration.get(it.context), it.context) }
  }

  override fun onScrollChanged(bb: ConnectionStatus) {
    // Code 0 takes the success path. Any other code goes to the failure listener, if one is set.
    val i = if (bb.statusCode == 0) 1 else 0
    val d = value as GmsClient
    if (i != 0) {
      d.getRemoteService(null, d.scopes)
      return
    }
    val helper = d.failureHandler
    if (helper != null) {
      (helper.listener as FailureListener).onConnectionFailed(bb)
    }
  }

  override fun stopScroll() {
    // A zero-velocity fling replaces the running scroll animation, which then ends at once.
    (value as NestedScrollView).fling(0)
  }

  /**
   * Only keys are compared. If exactly one side is null this throws AssertionError, while
   * sameContent returns false.
   */
  fun assertSameContent(i: Int, i1: Int): Boolean {
    val d = value as DiffTask
    val c7 = d.oldItems.get(i)
    val c8 = d.newItems.get(i1)
    return if (c7 != null && c8 != null) {
      val callback = d.host.config
      (c7 as ListItem).key == (c8 as ListItem).key
    } else if (c7 == null && c8 == null) {
      true
    } else {
      throw AssertionError()
    }
  }

  fun sameContent(i: Int, i1: Int): Boolean {
    val d = (value as DiffTask)
    val c7 = d.oldItems.get(i)
    val c8 = d.newItems.get(i1)
    return if (c7 != null && c8 != null) {
      val callback = d.host.config
      (c7 as ListItem).key == (c8 as ListItem).key
    } else c7 == null && c8 == null
  }

  suspend fun collectWithContinuation(xa: FlowCollector<Any?>) {
    (value as MutableStateFlow<Any?>).collect(xa)
  }

  @Throws(GeneralSecurityException::class)
  fun decryptWithRetry(bArr: ByteArray, bArr2: ByteArray): ByteArray? {
    return try {
      decrypt(bArr, bArr2)
    } catch (e: ProviderException) {
      Log.w("d30", "encountered a potentially transient KeyStore error, will wait and retry", e)
      try {
        Thread.sleep((Math.random() * 100.0).toInt().toLong())
      } catch (e2: InterruptedException) {
      }
      decrypt(bArr, bArr2)
    } catch (e: GeneralSecurityException) {
      Log.w("d30", "encountered a potentially transient KeyStore error, will wait and retry", e)
      try {
        Thread.sleep((Math.random() * 100.0).toInt().toLong())
      } catch (e2: InterruptedException) {
      }
      decrypt(bArr, bArr2)
    }
  }

  // Input layout: 12-byte IV followed by ciphertext and 16-byte tag.
  @Throws(GeneralSecurityException::class)
  fun decrypt(bArr: ByteArray, bArr2: ByteArray): ByteArray? {
    // 28 is the minimum size: a 12-byte IV plus a 16-byte tag, which is an empty ciphertext.
    if (bArr.size >= 28) {
      // The first 12 bytes of the input are the IV, and 128 is the tag length in bits.
      val gCMParameterSpec = GCMParameterSpec(128, bArr, 0, 12)
      val instance = Cipher.getInstance("AES/GCM/NoPadding")
      instance.init(
        2,
        value as SecretKey,
        gCMParameterSpec
      )
      instance.updateAAD(bArr2)
      // The tag sits at the end of the ciphertext, so everything after the IV is passed in.
      return instance.doFinal(bArr, 12, bArr.size - 12)
    }
    MultiHandler.throwGeneralSecurity("ciphertext too short")
    return null
  }

  @Throws(GeneralSecurityException::class)
  fun encrypt(bArr: ByteArray, bArr2: ByteArray): ByteArray? {
    // 2147483619 is Int.MAX_VALUE minus 28, so bArr.size + 28 cannot overflow.
    if (bArr.size <= 2147483619) {
      // The output is the IV, then the ciphertext, then the tag. For example, 10 bytes of
      // plaintext give 12 + 10 + 16 = 38 bytes.
      val bArr3 = ByteArray(bArr.size + 28)
      val instance = Cipher.getInstance("AES/GCM/NoPadding")
      instance.init(1, value as SecretKey)
      instance.updateAAD(bArr2)
      // The cipher output is written from offset 12, which leaves room for the IV.
      instance.doFinal(bArr, 0, bArr.size, bArr3, 12)
      // The IV is generated by the cipher during init, so it is only copied in after encryption.
      System.arraycopy(instance.iv, 0, bArr3, 0, 12)
      return bArr3
    }
    MultiHandler.throwGeneralSecurity("plaintext too long")
    return null
  }

  @Synchronized
  @Throws(GeneralSecurityException::class)
  fun createKeyStoreCipher(s: String): ValueHolder {
    val encryptedKey = ValueHolder(KeystoreUris.stripPrefix(s), value as KeyStore)
    // This is a self-test. A random 10-byte message with empty AAD must survive a round trip,
    // otherwise the key is rejected with KeyStoreException.
    val bArr = ByteArray(10)
    (RandomSource.LOCAL.get() as SecureRandom).nextBytes(bArr)
    val bArr2 = ByteArray(0)
    val bArr3: ByteArray? = try {
      encryptedKey.encrypt(bArr, bArr2)
    } catch (e3: ProviderException) {
      Log.w("d30", "encountered a potentially transient KeyStore error, will wait and retry", e3)
      try {
        Thread.sleep((Math.random() * 100.0).toInt().toLong())
      } catch (ignored: InterruptedException) {
      }
      encryptedKey.encrypt(bArr, bArr2)
    } catch (e3: GeneralSecurityException) {
      Log.w("d30", "encountered a potentially transient KeyStore error, will wait and retry", e3)
      try {
        Thread.sleep((Math.random() * 100.0).toInt().toLong())
      } catch (ignored: InterruptedException) {
      }
      encryptedKey.encrypt(bArr, bArr2)
    }
    if (!Arrays.equals(bArr, encryptedKey.decryptWithRetry(bArr3!!, bArr2))) {
      throw KeyStoreException(
        "cannot use Android Keystore: encryption/decryption of non-empty message and empty " +
          "aad returns an incorrect result"
      )
    }
    return encryptedKey
  }

  fun checkPair(i: Int, i1: Int) {
    val d = value as DiffTask
    val c7 = d.oldItems.get(i)
    val c8 = d.newItems.get(i1)
    if (c7 == null || c8 == null) {
      throw AssertionError()
    }
    val callback = d.host.config
  }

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

  @Synchronized
  @Throws(GeneralSecurityException::class)
  fun getKeysetHandle(): KeysetHandleView {
    val cq: KeysetProto = (value as KeysetBuilder).build() as KeysetProto
    // An empty keyset is rejected and never wrapped.
    return if (cq.keyCount() > 0) KeysetHandleView(cq) else throw GeneralSecurityException("empty keyset")
  }

  @Synchronized
  @Throws(GeneralSecurityException::class)
  fun containsKeyAlias(s: String): Boolean {
    val alias = KeystoreUris.stripPrefix(s)
    return try {
      (this.value as KeyStore).containsAlias(alias)
    } catch (e: NullPointerException) {
      // A NullPointerException is treated as the keystore being temporarily unavailable. The store
      // is reloaded once and the lookup is retried. A second failure propagates.
      Log.w("d30", "Keystore is temporarily unavailable, wait 20ms, reinitialize Keystore and try again.")
      try {
        Thread.sleep(20)
        value = KeyStore.getInstance("AndroidKeyStore")
        (this.value as KeyStore).load(null as KeyStore.LoadStoreParameter?)
      } catch (e2: IOException) {
        throw GeneralSecurityException(e2);
      } catch (ignored: InterruptedException) {
      }
      (this.value as KeyStore).containsAlias(alias)
    }
  }

  fun incrementIndices(set: Set<Int?>) {
    if (set.isNotEmpty()) {
      val mutex = (value as MutableStateFlow<Any?>)
      do {
        // The array is copied and never changed in place. The loop repeats until no concurrent
        // update has replaced the array between the read and compareAndSet. Indices in the set
        // that are at or past the array size are ignored.
        var old: Any? = mutex.value
        val oldCounts = old as IntArray
        val iArr = IntArray(oldCounts.size)

        for (i in oldCounts.indices) {
          iArr[i] = if (set.contains(i)) oldCounts[i] + 1 else oldCounts[i]
        }
        // compareAndSet takes a null old value as it is; the flow maps it to its own marker.
      } while (!mutex.compareAndSet(old, iArr))
    }
  }

  fun hasKeyId(i: Int): Boolean {
    synchronized(this) {
      for (key in Collections.unmodifiableList(((value as KeysetBuilder).instance as KeysetProto).keyList())) {
        if ((key as KeysetKey).keyId() == i) return true
      }
      return false
    }
  }

  @Throws(GeneralSecurityException::class)
  fun newKey(template: KeyTemplateProto): KeysetKey {
    synchronized(this) {
      val keyData = KeyRegistry.newKeyData(template)
      // The lock is reentrant, so the nested locks and the hasKeyId call do not deadlock. Holding
      // it keeps the chosen id unique within the keyset.
      val keyId = synchronized(this) {
        var id = nextNonZeroRandomInt()
        while (hasKeyId(id)) {
          id = nextNonZeroRandomInt()
        }
        id
      }
      val prefix = template.getOutputPrefix()
      // An unknown prefix type is stored as TINK.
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
        val output = ProtoOutput(size, bytes)
        key.writeTo(output)
        // The buffer is exactly getSerializedSize bytes long. Any space left over means the key
        // wrote fewer bytes than it reported.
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

  fun setEnabled(enabled: Boolean) {
    val filter = ((value as ValueHolder).value as EditTextHelperImpl).filter as EmojiFilter
    // Nothing happens when the state is unchanged.
    if (filter.enabled != enabled) {
      // The pending init callback is removed under the loader's write lock before the flag
      // changes.
      if (filter.initCallback != null) {
        val loader = EmojiCompat.get()
        val callback = filter.initCallback
        Preconditions.checkNotNull(callback, "initCallback cannot be null")
        loader.unregisterInitCallback(callback)
      }
      filter.enabled = enabled
      if (enabled) {
        // Enabling applies the loader's current load state to the text view right away.
        EmojiFilter.refresh(filter.textView, EmojiCompat.get().getLoadState())
      }
    }
  }

  fun unbindService(context: Context, connection: ServiceConnection) {
    val connections = value as ConcurrentHashMap<ServiceConnection, ServiceConnection>
    // A tracked connection is unbound through the connection stored for it in the map. It is
    // removed in finally even if unbinding throws.
    if (connection !is ExemptConnection && connections.containsKey(connection)) {
      try {
        val bound = connections.get(connection) as ServiceConnection
        try {
          // An already unbound or unknown connection makes unbindService throw. These exceptions
          // are deliberately ignored.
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

  fun writeBytes(i: Int, g: ByteSequence) {
    val output = value as ProtoOutput
    // Wire type 2 is length-delimited: the byte count comes first, then the bytes.
    output.writeTag(i, 2)
    output.writeUInt32NoTag(g.size())
    val bytes = g as ByteArraySequence
    output.write(bytes.bytes, bytes.offset(), bytes.size())
  }

  fun writeGroup(i: Int, o: Any?, schema: MessageSchema) {
    val output = value as ProtoOutput
    val message = o as MessageBase
    // Wire types 3 and 4 start and end a group. The group has no length prefix.
    output.writeTag(i, 3)
    schema.writeTo(message, output.wrapper)
    output.writeTag(i, 4)
  }

  fun writeMessage(i: Int, o: Any?, schema: MessageSchema) {
    val output = value as ProtoOutput
    val message = o as MessageBase
    output.writeTag(i, 2)
    val generated = message as GeneratedMessage
    var memoizedSerializedSize = generated.memoizedSerializedSize
    // -1 means the size has not been computed yet. Once computed, it is cached on the message so
    // later writes reuse it.
    if (memoizedSerializedSize == -1) {
      memoizedSerializedSize = schema.getSerializedSize(message)
      generated.memoizedSerializedSize = memoizedSerializedSize
    }
    output.writeUInt32NoTag(memoizedSerializedSize)
    schema.writeTo(message, output.wrapper)
  }

  fun bindService(context: Context, s: String, intent: Intent, connection: ServiceConnection, i: Int, executor: Executor?): Boolean {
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
      // This registers the connection before binding. If binding throws or returns false, the
      // two-argument remove drops the entry only while it still maps to this connection.
      val existing = connections.putIfAbsent(connection, connection)
      if (existing != null && connection !== existing) {
        Log.w(
          "ConnectionTracker",
          String.format(
            "Duplicate binding with the same ServiceConnection: %s, %s, %s.", connection, s,
            intent.action
          )
        )
      }
      bindService = try {
        // The executor overload of bindService is only available from API 29, so older versions or
        // a null executor use the plain form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && executor != null) {
          context.bindService(intent, i, executor, connection)
        } else {
          context.bindService(intent, connection, i)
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
        context.bindService(intent, i, executor, connection)
      else context.bindService(intent, connection, i)
    }
    return bindService
  }

  companion object {
    @JvmField
    val EMPTY_OPTIONS = RootTelemetryConfiguration(0, false, false, 0, 0)

    const val DEFAULT_TYPE = 0

    @Volatile
    @JvmField
    var sharedInstance: ValueHolder? = null

    @JvmField
    var safeInstance: ValueHolder? = null

    @JvmField
    val DEFAULT_FACTORY: InfoFactory = InfoFactory(1)

    @JvmField
    val lock: Any = Object()

    @JvmStatic
    fun getInstance(): ValueHolder {
      synchronized(ValueHolder::class.java) {
        if (safeInstance == null) {
          safeInstance = ValueHolder(0, '\u0000')
        }
        return safeInstance!!
      }
    }

    @JvmStatic
    fun obtainSharedInstance(): ValueHolder {
      // Double-checked locking. This depends on sharedInstance being @Volatile.
      if (sharedInstance == null) {
        synchronized(lock) {
          if (sharedInstance == null) {
            sharedInstance = ValueHolder(2, 0.toByte())
          }
        }
      }
      return sharedInstance!!
    }

    @JvmStatic
    @Throws(GeneralSecurityException::class)
    fun createKeyIfAbsent(s: String) {
      // An existing alias makes this fail through throwIllegalArgumentMessage rather than replacing the key.
      if (!ValueHolder(9, 0.toByte()).containsKeyAlias(s)) {
        val alias = KeystoreUris.stripPrefix(s)
        val instance = KeyGenerator.getInstance("AES", "AndroidKeyStore")
        instance.init(
          KeyGenParameterSpec.Builder(alias, 3).setKeySize(256).setBlockModes(*arrayOf("GCM"))
            .setEncryptionPaddings(*arrayOf("NoPadding"))
            .build()
        )
        instance.generateKey()
        return
      }
      MultiHandler.throwIllegalArgumentMessage(
        "cannot generate a new key " + s + " because it already exists; please delete it with deleteKey() and try again"
      )
    }

    @JvmStatic
    fun nextNonZeroRandomInt(): Int {
      val secureRandom = SecureRandom()
      val result = ByteArray(4)
      while (true) {
        secureRandom.nextBytes(result)
        // Masking the top byte with 0x7f clears the sign bit, so the result is between 0 and
        // Int.MAX_VALUE. Zero is rejected below, which leaves 1 to Int.MAX_VALUE.
        val i = ((result[0].toInt() and 0x7f) shl 24) or
                ((result[1].toInt() and 0xff) shl 16) or
                ((result[2].toInt() and 0xff) shl 8) or
                (result[3].toInt() and 0xff)
        if (i != 0) {
          return i
        }
      }
    }
  }
}
