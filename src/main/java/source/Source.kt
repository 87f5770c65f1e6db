/*
 * An empty source type and a provider that returns one.
 */
package source

interface Source

interface SourceProvider {
  fun getSource(): Source
}
