// Small stand-in for ORMDroid's Entity base class, which no registry serves. The app only
// extends it and never saves or queries through it, so it holds nothing.
package com.garralia.ormdroid;

public abstract class Entity {
}
