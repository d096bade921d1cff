/*
 * Sets up Eloquent string completion as one StringInParameterListCompletion. It pairs each
 * call-site condition (a method name, a parameter index or an attribute FQN) with a references
 * provider that supplies model fields or relations. Separate lists cover plain string arguments,
 * array keys, array values, arrays nested in arrays, keys inside nested arrays, and values found
 * under an array key. A few shared providers are built once as private fields and then adjusted
 * per pair through with* and copy calls. Relation methods listed in EloquentRelationMeta become
 * extra string pairs, generated by a helper that runs while references is being initialised.
 */
package com.selvotec.plugin.eloquent

import com.selvotec.plugin.common.completion.CompletionContext
import com.selvotec.plugin.common.conditions.string.TrueCondition
import com.selvotec.plugin.common.duplicates.ArrayKeysDuplicateFinder
import com.selvotec.plugin.common.duplicates.ArrayValuesDuplicateFinder
import com.selvotec.plugin.common.duplicates.EmptyDuplicateFinder
import com.selvotec.plugin.common.duplicates.ParameterListDuplicateFinder
import com.selvotec.plugin.common.lookups.ArrayKeyLookupElementFactory
import com.selvotec.plugin.common.psi.method.completions.ArrayKeyValueCompletionPair
import com.selvotec.plugin.common.psi.method.completions.CompletionPair
import com.selvotec.plugin.common.psi.method.completions.StringInParameterListCompletion
import com.selvotec.plugin.common.psi.method.completions.StringReferences
import com.selvotec.plugin.common.psi.method.conditions.MethodNameCondition
import com.selvotec.plugin.common.psi.method.conditions.MethodPrefixCondition
import com.selvotec.plugin.common.psi.method.conditions.ParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.ParametersCondition
import com.selvotec.plugin.common.psi.method.conditions.conditionAll
import com.selvotec.plugin.common.psi.method.conditions.conditionAny
import com.selvotec.plugin.common.psi.method.conditions.methodParameterCondition
import com.selvotec.plugin.common.psi.method.conditions.newClass.NewClassFqnCondition
import com.selvotec.plugin.eloquent.completions.EloquentCastValueReferences
import com.selvotec.plugin.eloquent.completions.EloquentFieldsReferences
import com.selvotec.plugin.eloquent.completions.EloquentOneRelationReferences
import com.selvotec.plugin.eloquent.completions.EloquentRelationsReferences
import com.selvotec.plugin.eloquent.completions.EloquentRelationsWithFieldsReferences
import com.selvotec.plugin.eloquent.completions.EloquentWithMethodInnerReferences
import com.selvotec.plugin.eloquent.completions.defaultEloquentWrapperFactory
import com.selvotec.plugin.eloquent.database.completions.QueryBuilderConditions
import com.selvotec.plugin.eloquent.meta.relation.EloquentRelationMeta
import com.selvotec.plugin.eloquent.references.allFields.AllKeysFromRequestLookupProvider
import com.selvotec.plugin.eloquent.references.allFields.SimpleValuesAllFieldsLookupProvider
import com.selvotec.plugin.eloquent.references.fieldFetchers.AllFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.DateFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.RealFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.VirtualFieldsFetcher
import com.selvotec.plugin.eloquent.references.fieldFetchers.WithoutServiceFieldsFetcher
import com.selvotec.plugin.eloquent.wrappers.CurrentClassEloquentInfoWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentFactoryMagicMethodWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentMethodParameterWrapper
import com.selvotec.plugin.eloquent.wrappers.EloquentParametrizedRelationWrapper
import com.selvotec.plugin.validation.Validation
import com.lorlalin.plugin_pack.linkedListOf

import java.util.LinkedList

/**
 * Kotlin initialises the properties of an object once, on first access, in the order they are
 * declared. Every private val used inside references must therefore stay above it. If one is moved
 * below, it is still null when references is built, and initialisation fails with a
 * NullPointerException.
 */
object Eloquent {
	// Factory magic methods: has* (second parameter) and for* (first parameter)
	private val factoryMagicMethodsCondition = conditionAny(
		conditionAll(
			MethodPrefixCondition("has"),
			ParameterCondition(2),
		),
		conditionAll(
			MethodPrefixCondition("for"),
			ParameterCondition(1),
		)
	)

	/**
	 * Within this object these names only reach the parameter-1 relation condition in
	 * stringCompletions, where they are merged with the other relation method names by set union.
	 * For example, the 'posts' in whereHas('posts', fn ...) completes relation names.
	 */
	val relationFieldAndLambdaMethods = setOf(
		"whereHas", "orWhereHas",
		"whereDoesntHave", "orWhereDoesntHave",
		"withWhereHas",
	)

	/**
	 * Merged in the same way as relationFieldAndLambdaMethods. Morph-aware methods therefore also
	 * get relation-name completion on their first parameter, such as the 'commentable' in
	 * whereHasMorph('commentable', ...).
	 */
	val morphRelationFieldAndLambdaMethods = setOf(
		"doesntHaveMorph", "orDoesntHaveMorph",
		"whereHasMorph", "orWhereHasMorph",
		"hasMorph", "orHasMorph",
		"whereDoesntHaveMorph", "orWhereDoesntHaveMorph"
	)

	/**
	 * Shared by every QueryBuilderConditions.assertDatabaseFieldsInArrayKeys pair: array keys,
	 * array values, arrays in arrays and keys in nested arrays. The Validation.fieldNamesCondition
	 * pair builds the same wrapper with its own inline lambda instead of this field.
	 */
	private val databaseHasEloquentWrapperFactory = { it: CompletionContext -> EloquentMethodParameterWrapper(it, 1) }
	/**
	 * Matches these methods by name alone, with no parameter index, so a string at any argument
	 * position qualifies. The same condition is reused in the string, array key and array value
	 * lists, each time with EloquentRelationsWithFieldsReferences. with and load additionally have
	 * their own pairs in the array-value-with-key lists.
	 */
	private val relationCondition = MethodNameCondition("with", "load", "loadMissing", "loadExists")
	/**
	 * Restricted to the first parameter, these methods are the ones whose nested arrays are
	 * handled. Both arrayInArrayCompletions and arrayInArrayKeyCompletions use this condition. For
	 * example, the 'name' key in createMany([['name' => 'a'], ['name' => 'b']]) is completed from
	 * the real fields.
	 */
	private val keyInArrayMethods = methodParameterCondition(1, "createMany", "fillAndInsert", "fillAndInsertOrIgnore", "fillForInsert")


	/**
	 * Resolves fields through CurrentClassEloquentInfoWrapper.FACTORY instead of the default
	 * wrapper. Duplicates are found across the parameter list, and
	 * SimpleValuesAllFieldsLookupProvider is added. The guarded, hidden, visible and sluggable
	 * attribute pairs use it directly, and their array-value counterparts swap in
	 * ArrayValuesDuplicateFinder.
	 */
	private val currentModelRealFields = EloquentFieldsReferences(
		fieldFetcher = RealFieldsFetcher,
		duplicateFinder = ParameterListDuplicateFinder.INSTANCE,
		wrapperFactory = CurrentClassEloquentInfoWrapper.FACTORY,
		allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE
	)
	/**
	 * Derived from currentModelRealFields by wrapping RealFieldsFetcher in
	 * WithoutServiceFieldsFetcher. Only the fillable attribute pairs use it: the plain one here
	 * and the array-value one with ArrayValuesDuplicateFinder.
	 */
	private val currentModelRealFieldsWithoutService = currentModelRealFields
		.withFieldFetcher(WithoutServiceFieldsFetcher(RealFieldsFetcher))
	/**
	 * Passes only a fetcher and leaves every other setting at its default. It serves as the base
	 * that most real-field pairs either use directly or adjust with with* or copy.
	 */
	private val realFields = EloquentFieldsReferences(RealFieldsFetcher)
	/**
	 * Key-oriented variant of realFields that combines ArrayKeysDuplicateFinder with
	 * ArrayKeyLookupElementFactory. It is used in arrayValueCompletions for the where, sequence,
	 * fieldsInArrayKeys, assertDatabase and factory magic pairs. It is also used for
	 * keyInArrayMethods in arrayInArrayCompletions.
	 */
	private val realFieldsForKeys = realFields
		.withDuplicateFinder(ArrayKeysDuplicateFinder.INSTANCE)
		.withLookupElementFactory(ArrayKeyLookupElementFactory.INSTANCE)

	/**
	 * Several method names appear in more than one list, because each list covers a different
	 * position for the string. For example, 'name' in select('name') uses the stringCompletions
	 * entry, while select(['name']) uses the arrayValueCompletions entry restricted to parameter
	 * 1. MethodNameCondition ignores the argument position, whereas methodParameterCondition and
	 * NewClassFqnCondition.createWithParameter pin it to one parameter. The three with-key lists
	 * each wrap their pair in TrueCondition.INSTANCE, so the array key puts no limit on matching
	 * and only the method name decides.
	 */
	val references = StringInParameterListCompletion(
		stringCompletions = linkedListOf(
			CompletionPair(
				MethodNameCondition("select"),
				EloquentFieldsReferences(AllFieldsFetcher, ParameterListDuplicateFinder.INSTANCE, allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE),
			),
			CompletionPair(
				MethodNameCondition("all", "groupBy", "pluck", "isDirty", "isClean", "keyBy", "wasChanged", "makeHidden", "makeVisible"),
				EloquentFieldsReferences(AllFieldsFetcher, ParameterListDuplicateFinder.INSTANCE),
			),
			CompletionPair(
				conditionAll(
					MethodNameCondition("whereColumn", "orWhereColumn"),
					ParametersCondition(setOf(1, 2, 3)),
				),
				realFields,
			),
			CompletionPair(
				QueryBuilderConditions.fields,
				EloquentFieldsReferences(AllFieldsFetcher),
			),
			CompletionPair(
				QueryBuilderConditions.dateFields,
				EloquentFieldsReferences(DateFieldsFetcher),
			),
			CompletionPair(
				MethodNameCondition("withCount", "withExists", "loadCount"),
				EloquentRelationsReferences(),
			),
			CompletionPair(
				MethodNameCondition("without", "getRelation", "setRelation", "unsetRelation", "relationLoaded", "withoutRelation"),
				EloquentOneRelationReferences(),
			),
			CompletionPair(
				relationCondition,
				EloquentRelationsWithFieldsReferences(),
			),
			CompletionPair(
				methodParameterCondition(
					1,
					setOf(
						"through",
						"has", "orHas", "doesntHave", "orDoesntHave",
						"hasOne", "hasMany",
						"loadMorph",
						"whenLoaded",
						"whereMorphedTo", "orWhereMorphedTo",
						"whereRelation",
						"orWhereRelation",
						"whereMorphRelation",
						"orWhereMorphRelation",
						"whereDoesntHaveRelation",
						"orWhereDoesntHaveRelation",
						"withWhereRelation",
						"whereMorphDoesntHaveRelation",
						"orWhereMorphDoesntHaveRelation",
						"withAggregate", "withAvg", "withMin", "withMax", "withSum",
						"loadAggregate", "loadAvg", "loadMin", "loadMax", "loadSum",
					) + relationFieldAndLambdaMethods + morphRelationFieldAndLambdaMethods,
				),
				EloquentRelationsReferences(),
			),
			CompletionPair(
				methodParameterCondition(2, "whereBelongsTo", "orWhereBelongsTo"),
				EloquentRelationsReferences(),
			),
			CompletionPair(
				QueryBuilderConditions.aggregateMethods,
				realFields,
			),
			CompletionPair(
				methodParameterCondition(1, "set"),
				realFields,
			),
			CompletionPair(
				Validation.fieldNamesCondition,
				realFields
					.withWrapperFactory { EloquentMethodParameterWrapper(it, 1) },
			),
			CompletionPair(
				methodParameterCondition(1, "whenAppended"),
				EloquentFieldsReferences(VirtualFieldsFetcher)
			),
			CompletionPair(
				MethodNameCondition("append", "allowedAppends"),
				EloquentFieldsReferences(VirtualFieldsFetcher, ParameterListDuplicateFinder.INSTANCE)
			),
			CompletionPair(
				MethodNameCondition("allowedFields", "allowedFilters", "allowedSorts"),
				realFields
					.withDuplicateFinder(ParameterListDuplicateFinder.INSTANCE)
			),
			CompletionPair(
				MethodNameCondition("allowedIncludes"),
				EloquentRelationsReferences(),
			),
			CompletionPair(
				methodParameterCondition(
					2,
					"withAggregate",
					"withAvg", "withMin", "withMax", "withSum",
					"loadAggregate", "loadAvg", "loadMin", "loadMax", "loadSum",
					"whereRelation", "orWhereRelation", "withWhereRelation",
				),
				EloquentFieldsReferences(
					RealFieldsFetcher,
					wrapperFactory = {
						defaultEloquentWrapperFactory(it)?.run {
							// defaultEloquentWrapperFactory may return null, and ?.run then yields
							// null, so no parametrized wrapper is built. Otherwise the default
							// wrapper is wrapped together with 0 and the same context. This serves
							// the second parameter, as in withSum('orders', 'total'), where
							// 'total' is completed from the real fields.
							EloquentParametrizedRelationWrapper(this, 0, it)
						}
					}
				)
			),
			CompletionPair(
				methodParameterCondition(2, "for"),
				EloquentRelationsReferences(),
			),
			CompletionPair(
				NewClassFqnCondition.createWithParameter(
					1,
					EloquentSpecificAttributes.sluggableAttributeFqn,
				),
				realFields
					.copy(duplicateFinder = ArrayValuesDuplicateFinder.INSTANCE, wrapperFactory = CurrentClassEloquentInfoWrapper.FACTORY)
			),
			CompletionPair(
				NewClassFqnCondition(EloquentSpecificAttributes.fillableAttributeFqn),
				currentModelRealFieldsWithoutService
			),
			CompletionPair(
				NewClassFqnCondition(
					listOf(
						EloquentSpecificAttributes.guardedAttributeFqn,
						EloquentSpecificAttributes.hiddenAttributeFqn,
						EloquentSpecificAttributes.visibleAttributeFqn,
						EloquentSpecificAttributes.sluggableAttributeFqn,
					)
				),
				currentModelRealFields
			)
		) + generateRelationMethodCompletions(),
		arrayKeyCompletions = linkedListOf(
			CompletionPair(
				conditionAny(
					QueryBuilderConditions.whereMethods,
					MethodNameCondition("sequence", "forEachSequence"),
				),
				EloquentFieldsReferences(AllFieldsFetcher)
			),
			CompletionPair(
				QueryBuilderConditions.fieldsInArrayKeys,
				realFields
			),
			CompletionPair(
				methodParameterCondition(1, setOf("without", "withCount", "withExists", "setRelations", "loadCount")),
				EloquentRelationsReferences(),
			),
			CompletionPair(
				relationCondition,
				EloquentRelationsWithFieldsReferences(),
			),
			CompletionPair(
				QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
				realFields
					.withWrapperFactory(databaseHasEloquentWrapperFactory)
					.withDuplicateFinder(ArrayKeysDuplicateFinder.INSTANCE)
			),
			CompletionPair(
				factoryMagicMethodsCondition,
				EloquentFieldsReferences(RealFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE, wrapperFactory = EloquentFactoryMagicMethodWrapper.factory)
			)
		),
		arrayValueCompletions = linkedListOf(
			CompletionPair(
				methodParameterCondition(
					1,
					"select",
					"all",
				),
				EloquentFieldsReferences(
					RealFieldsFetcher,
					ArrayValuesDuplicateFinder.INSTANCE,
					allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE
				),
			),
			CompletionPair(
				conditionAny(
					methodParameterCondition(1, "only", "except", "setHidden", "setVisible", "makeHidden", "makeVisible", "mergeVisible", "mergeHidden"),
					methodParameterCondition(2, "makeHiddenIf", "makeVisibleIf")
				),
				EloquentFieldsReferences(AllFieldsFetcher, ArrayValuesDuplicateFinder.INSTANCE, allFieldsLookupProvider = SimpleValuesAllFieldsLookupProvider.INSTANCE)
			),
			CompletionPair(
				QueryBuilderConditions.fieldsInArrayValues,
				EloquentFieldsReferences(AllFieldsFetcher, ArrayValuesDuplicateFinder.INSTANCE)
			),
			CompletionPair(
				QueryBuilderConditions.aggregateMethods,
				realFields,
			),
			CompletionPair(
				conditionAny(
					QueryBuilderConditions.whereMethods,
					MethodNameCondition("sequence", "forEachSequence"),
				),
				realFieldsForKeys
					.withFieldFetcher(AllFieldsFetcher)
			),
			CompletionPair(
				QueryBuilderConditions.fieldsInArrayKeys,
				realFieldsForKeys
					.withAllFieldsLookupProvider(AllKeysFromRequestLookupProvider.INSTANCE)
			),
			CompletionPair(
				methodParameterCondition(1, "without", "withCount", "withExists", "setRelations", "loadCount", "withoutRelation"),
				EloquentRelationsReferences(),
			),
			CompletionPair(
				conditionAny(
					MethodNameCondition("allowedAppends"),
					methodParameterCondition(1, "append", "setAppends"),
					NewClassFqnCondition.createWithParameter(1, EloquentSpecificAttributes.appendsAttributeFqn),
				),
				EloquentFieldsReferences(VirtualFieldsFetcher, ArrayValuesDuplicateFinder.INSTANCE),
			),
			CompletionPair(
				relationCondition,
				EloquentRelationsWithFieldsReferences(),
			),
			CompletionPair(
				QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
				realFieldsForKeys.withWrapperFactory(databaseHasEloquentWrapperFactory),
			),
			CompletionPair(
				MethodNameCondition("allowedFields", "allowedFilters", "allowedSorts"),
				EloquentFieldsReferences(RealFieldsFetcher, ArrayValuesDuplicateFinder.INSTANCE)
			),
			CompletionPair(
				MethodNameCondition("allowedIncludes"),
				EloquentRelationsReferences(),
			),
			CompletionPair(
				factoryMagicMethodsCondition,
				realFieldsForKeys.withWrapperFactory(EloquentFactoryMagicMethodWrapper.factory)
			),
			CompletionPair(
				NewClassFqnCondition.createWithParameter(
					1,
					EloquentSpecificAttributes.fillableAttributeFqn,
				),
				currentModelRealFieldsWithoutService.withDuplicateFinder(ArrayValuesDuplicateFinder.INSTANCE)
			),
			CompletionPair(
				NewClassFqnCondition.createWithParameter(
					1,
					listOf(
						EloquentSpecificAttributes.guardedAttributeFqn,
						EloquentSpecificAttributes.hiddenAttributeFqn,
						EloquentSpecificAttributes.visibleAttributeFqn,
						EloquentSpecificAttributes.sluggableAttributeFqn,
					)
				),
				currentModelRealFields.withDuplicateFinder(ArrayValuesDuplicateFinder.INSTANCE)
			),
			CompletionPair(
				NewClassFqnCondition.createWithParameter(
					1,
					EloquentSpecificAttributes.touchesAttributeFqn,
				),
				EloquentOneRelationReferences(CurrentClassEloquentInfoWrapper.FACTORY),
			)
		),
		arrayInArrayCompletions = linkedListOf(
			CompletionPair(
				keyInArrayMethods,
				realFieldsForKeys,
			),
			CompletionPair(
				methodParameterCondition(1, "whereColumn", "orWhereColumn"),
				realFields
			),
			CompletionPair(
				QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
				realFieldsForKeys.withWrapperFactory(databaseHasEloquentWrapperFactory)
			)
		),
		arrayInArrayKeyCompletions = linkedListOf(
			CompletionPair(
				keyInArrayMethods,
				EloquentFieldsReferences(RealFieldsFetcher, ArrayKeysDuplicateFinder.INSTANCE)
			),
			CompletionPair(
				QueryBuilderConditions.assertDatabaseFieldsInArrayKeys,
				realFields.withWrapperFactory(databaseHasEloquentWrapperFactory)
			)
		),
		arrayValueWithKeyCompletions = linkedListOf(
			ArrayKeyValueCompletionPair(
				TrueCondition.INSTANCE,
				CompletionPair(
					MethodNameCondition("with", "load"),
					EloquentWithMethodInnerReferences()
				)
			),
			ArrayKeyValueCompletionPair(
				TrueCondition.INSTANCE,
				CompletionPair(
					MethodNameCondition("withCasts"),
					EloquentCastValueReferences()
				)
			),
		),
		arrayValueWithKeyArrayCompletions = linkedListOf(
			ArrayKeyValueCompletionPair(
				TrueCondition.INSTANCE,
				CompletionPair(
					MethodNameCondition("with", "load"),
					EloquentWithMethodInnerReferences()
				)
			)
		),
		arrayKeyWithKeyArrayCompletions = linkedListOf(
			ArrayKeyValueCompletionPair(
				TrueCondition.INSTANCE,
				CompletionPair(
					MethodNameCondition("with", "load"),
					EloquentWithMethodInnerReferences()
				)
			)
		)
	)


	/**
	 * Called once, while references is being initialised, and its result is appended after every
	 * hand-written string pair. Each method in EloquentRelationMeta.allMethods yields exactly one
	 * pair that completes all fields with EmptyDuplicateFinder. If allMethods is empty, the list
	 * is empty and nothing is appended.
	 */
	private fun generateRelationMethodCompletions(): LinkedList<CompletionPair<StringReferences>> = linkedListOf<CompletionPair<StringReferences>>().apply {
		// If a method's allIndices() returns [1, 2], its condition becomes
		// conditionAny(methodParameterCondition(1, name), methodParameterCondition(2, name)). A
		// string in either parameter of that method then receives field completions.
		EloquentRelationMeta.allMethods.forEach { method ->
			add(CompletionPair(
				conditionAny(
					method.allIndices().map {
						// A method that declares several indices matches when the string sits in
						// any one of them, because the conditions are joined with conditionAny.
						methodParameterCondition(it, method.name)
					}
				),
				EloquentFieldsReferences(fieldFetcher = AllFieldsFetcher, duplicateFinder = EmptyDuplicateFinder.INSTANCE)
			))
		}
	}
}
