{
"1":"The Ball that never fails to catch.",
"2":"A high-end Ball sold in Kalos marts.",
"3":"A step up from the Poké Ball.",
"4":"The everyday Ball of Kalos Trainers.",
"17":"Restores 20 HP. Sold in every Kalos mart.",
"26":"Restores 50 HP.",
"28":"Revives a fainted Pokémon to half HP.",
"234":"The holder regains a little HP each turn.",
"538":"Makes a not-fully-evolved holder much sturdier.",
"660":"The Mega Stone of Pokémon X for Charizard."
}
