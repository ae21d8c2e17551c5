/*
 * An update is available only if newer, with a 64-lowercase-hex hash and a size from 1 byte to 64
 * MiB.
 */
package br.renlafen.nextlab;

final class UpdatePolicy {
  static boolean available(int current, int offeredCode, String sha256, long expectedBytes) {
    return offeredCode > current && sha256 != null && sha256.matches("[0-9a-f]{64}")
      && expectedBytes > 0 && expectedBytes <= 64L * 1024 * 1024;
  }
}
